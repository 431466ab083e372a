/*
 * Holds the weather screen's Compose state and ties a WeatherStore to a WeatherClient. On creation
 * it reads the saved Library on the IO dispatcher and allows writes only if that read succeeded,
 * then refreshes the selected city. Every edit goes through change, which shows the new library at
 * once and saves it in the background under a mutex. Searches and forecast fetches run in
 * viewModelScope, and serial numbers and flags keep overlapping jobs from clobbering each other's
 * state.
 */
package io.github.quatetix.weather

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class WeatherModel(app: Application) : AndroidViewModel(app) {
  private val store = WeatherStore(app)
  private val client = WeatherClient()
  private val writer = Mutex()
  private val saveRevision = AtomicLong()
  /**
   * Stays false after a failed read, so no save can replace the file that could not be read.
   */
  private var writable = false
  private var serial = 0L
  private var search: Job? = null

  var library by mutableStateOf(Library()); private set
  var loading by mutableStateOf(true); private set
  var refreshing by mutableStateOf(false); private set
  var error by mutableStateOf(""); private set
  var settings by mutableStateOf(false)
  var finding by mutableStateOf(false); private set
  var results by mutableStateOf(listOf<City>()); private set
  var searchError by mutableStateOf(""); private set

  init {
    viewModelScope.launch {
      try {
        library = withContext(Dispatchers.IO) { store.read() }
        writable = true
      } catch(_: Exception) {
        error = "Saved weather could not be read. Your file is retained; restart to retry."
      }
      loading = false
      // Runs only after loading is cleared, because refresh returns early while loading is true.
      refresh(false)
    }
  }

  /**
   * Null when no city has the selected key; refresh then does nothing.
   */
  val selected get() = library.cities.find { it.city.key == library.selected }

  private fun change(next: Library) {
    if (!writable) {
      error = "Saved weather could not be read. Restart to retry."
      return
    }
    library = next
    // Only the newest revision is written: if edits 1 and 2 both queue and edit 2 bumps the
    // counter to 2 first, edit 1 sees 1 ≠ 2 inside the lock and skips its write.
    val revision = saveRevision.incrementAndGet()
    viewModelScope.launch {
      try {
        withContext(Dispatchers.IO) {
          writer.withLock { if (revision == saveRevision.get()) store.write(next) }
        }
      } catch(cause: CancellationException) {
        throw cause
      } catch(_: Exception) {
        error = "Could not save weather. Changes remain visible; free storage and try again."
      }
    }
  }

  fun choose(city: City) {
    try {
      change(library.add(city))
      refresh(false)
    } catch(cause: Exception) {
      error = cause.message ?: "Could not add location"
    }
  }

  fun select(key: String) {
    change(library.copy(selected = key))
    refresh(false)
  }

  fun remove(key: String) {
    change(library.remove(key))
    refresh(false)
  }

  fun fahrenheit(on: Boolean) = change(library.copy(fahrenheit = on))

  fun clearSearch() {
    serial++
    search?.cancel()
    results = emptyList()
    searchError = ""
    finding = false
  }

  fun find(query: String) {
    // Captured so this job can tell later whether a newer find or clearSearch has started.
    val id = ++serial
    search?.cancel()
    results = emptyList()
    searchError = ""
    finding = true
    search = viewModelScope.launch {
      try {
        val found = withContext(Dispatchers.IO) { client.search(query) }
        results = found
        if(found.isEmpty()) searchError = "No locations found. Try a nearby city."
      } catch(cause: CancellationException) {
        throw cause
      } catch(_: Exception) {
        // The length check only picks the message after the client call has failed.
        searchError = if(query.trim().length !in 2..80) {
          "Enter 2–80 characters to find a city"
        } else "Could not search locations. Check your connection and retry."
      } finally {
        // A newer find or clearSearch has raised serial, so an older job leaves finding alone.
        if(id == serial) finding = false
      }
    }
  }

  fun locationError(message: String) { error = message }

  fun refresh(force: Boolean = true) {
    val city = selected?.city ?: return
    // The refreshing flag allows only one fetch at a time.
    if(loading || refreshing || !writable) return
    if(!force && selected?.forecast?.fresh(Instant.now().epochSecond) == true) return
    refreshing = true
    error = ""
    viewModelScope.launch {
      try {
        val forecast = withContext(Dispatchers.IO) { client.forecast(city, Instant.now().epochSecond) }
        // Read after the fetch so that edits made during it are kept.
        val latest = library
        change(latest.copy(cities = latest.cities.map {
          if(it.city.key == city.key) it.copy(forecast = forecast) else it
        }))
      } catch(cause: CancellationException) {
        throw cause
      } catch(_: Exception) {
        error = "Weather could not refresh. Saved conditions remain available; check your connection and retry."
      } finally {
        // Cleared before the follow-up call, since refresh returns early while refreshing is true.
        refreshing = false
        // A location selected during fetch owns the next pass.
        if(library.selected != city.key) refresh(false)
      }
    }
  }
}
