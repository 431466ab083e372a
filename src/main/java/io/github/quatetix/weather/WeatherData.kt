/*
 * Holds the network, parsing and display helpers. weatherJson sends an HTTPS GET only to the two
 * Open-Meteo hosts, reads at most 1 MiB through bytes and parses the body as JSON. rows turns
 * parallel column arrays into one JSON object per time step. temperature, description and
 * weatherIcon map values and weather codes to display text and drawables.
 */
package io.github.quatetix.weather

import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToInt

internal fun weatherJson(url: URL): JSONObject {
    // This check runs before any connection opens, and any other protocol or host throws
    // IllegalArgumentException.
    require(url.protocol == "https" && url.host in setOf("api.open-meteo.com", "geocoding-api.open-meteo.com"))
    val connection = url.openConnection() as HttpURLConnection
    try {
        connection.connectTimeout = 8000; connection.readTimeout = 12000
        // With redirects disabled, a 3xx reply cannot send the request to a host outside the
        // checked set. It fails the 200 check below instead.
        connection.instanceFollowRedirects = false; connection.useCaches = false
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("User-Agent", "AuroraWeather/0.1.0")
        // Reading responseCode sends the request, and any status other than 200 throws with that
        // code.
        if (connection.responseCode != 200) throw IllegalStateException("Weather service unavailable (HTTP ${connection.responseCode})")
        val body = connection.inputStream.use { bytes(it, 1_048_576) }
        return JSONObject(String(body, Charsets.UTF_8))
    } finally { connection.disconnect() }
}
internal fun bytes(input: InputStream, limit: Int): ByteArray {
    val out = ByteArrayOutputStream()
    val buffer = ByteArray(8192)
    while (true) {
        // Asks for one byte past the limit so an oversized body is detected.
        val read = input.read(buffer, 0, minOf(buffer.size, limit - out.size() + 1))
        if (read < 0) break
        // With limit 10 and 8 bytes stored, up to 3 bytes are requested. Reading 3 exceeds the
        // remaining 2 and throws, while a body of exactly 10 ends when the next read returns -1.
        require(read <= limit - out.size()) { "Response too large" }
        out.write(buffer, 0, read)
    }
    return out.toByteArray()
}
/**
 * NaN and infinities fail, and both bounds are inclusive.
 */
internal fun valid(n: Double, min: Double, max: Double) = require(n.isFinite() && n in min..max) { "Invalid weather value" }
internal fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
/**
 * The "time" array sets the row count n, which must be 1..max, and every listed field must have n
 * entries. For example, 24 times with two fields give 24 objects of two keys each.
 */
internal fun JSONObject.rows(fields: List<String>, max: Int): List<JSONObject> {
    val j = this
    val n = j.getJSONArray("time").length(); require(n in 1..max && fields.all { j.getJSONArray(it).length() == n }) { "Incomplete forecast" }
    return (0 until n).map { i -> JSONObject().apply { fields.forEach { put(it, j.getJSONArray(it).get(i)) } } }
}
/**
 * 21.5 with f true gives 70.7, which rounds to "71°".
 */
fun temperature(c: Double, f: Boolean) = "${(if (f) c * 1.8 + 32 else c).roundToInt()}°"
fun description(code: Int) = when (code) { 0->"Clear"; 1,2->"Partly cloudy"; 3->"Overcast"; 45,48->"Fog"; 51,53,55,56,57->"Drizzle"; 61,63,65,66,67,80,81,82->"Rain"; 71,73,75,77,85,86->"Snow"; 95,96,99->"Thunderstorms"; else->"Conditions unavailable" }
/**
 * day changes the icon only for codes 0, 1 and 2. Fog and unknown codes share the cloud drawable.
 */
fun weatherIcon(code: Int, day: Boolean = true) = when (code) {
    0 -> if (day) R.drawable.weather_sun else R.drawable.weather_moon
    1, 2 -> if (day) R.drawable.weather_partly_cloudy else R.drawable.weather_cloud
    3, 45, 48 -> R.drawable.weather_cloud
    51, 53, 55, 56, 57, 61, 63, 65, 66, 67, 80, 81, 82 -> R.drawable.weather_rain
    71, 73, 75, 77, 85, 86 -> R.drawable.weather_snow
    95, 96, 99 -> R.drawable.weather_storm
    else -> R.drawable.weather_cloud
}
