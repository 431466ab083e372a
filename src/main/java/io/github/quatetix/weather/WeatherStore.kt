/*
 * Saves a Library as UTF-8 JSON in weather.json under the app files directory through AtomicFile.
 * A write either completes or leaves the previous file. Reads and writes are both capped at 1 MiB.
 */
package io.github.quatetix.weather

import android.content.Context
import android.util.AtomicFile
import org.json.JSONObject
import java.io.File

class WeatherStore(context: Context) {
    private val file = AtomicFile(File(context.filesDir, "weather.json"))

    fun read(): Library {
        // AtomicFile keeps a .bak copy while writing, so either file counts as saved data. With
        // neither present, a default Library is returned.
        if (!file.baseFile.exists() && !File("${file.baseFile.path}.bak").exists()) return Library()
        return file.openRead().use { stream -> Library.parse(JSONObject(String(bytes(stream, MaxBytes), Charsets.UTF_8))) }
    }

    fun write(library: Library) {
        val payload = library.json().toString().toByteArray(Charsets.UTF_8); require(payload.size <= MaxBytes)
        // On any exception, failWrite discards the partial file and the error is rethrown, leaving
        // earlier contents intact.
        val stream = file.startWrite(); try { stream.write(payload); file.finishWrite(stream) } catch (e: Exception) { file.failWrite(stream); throw e }
    }

    private companion object { const val MaxBytes = 1 shl 20 }
}
