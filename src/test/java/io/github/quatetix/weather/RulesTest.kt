package io.github.quatetix.weather

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import java.io.ByteArrayInputStream
import java.io.File
import java.time.LocalDateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules that the jobs rest on: the library, forecasts, search answers, the store and the byte limit. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
  private val cities = (0 until 20).map { City("City $it", "", it.toDouble(), 0.0, "UTC") }
  private val full = cities.fold(Library(), Library::add)

  @Test fun libraryHoldsTwentyCitiesAndMovesTheSelectionOnRemove() {
    assertEquals(cities[19].key, full.selected)
    assertThrows(IllegalArgumentException::class.java) { full.add(City("One more", "", 50.0, 0.0, "UTC")) }
    assertEquals(cities[3].key, full.add(cities[3]).selected)
    assertEquals(20, full.add(cities[3]).cities.size)
    assertEquals(cities[0].key, full.remove(cities[19].key).selected)
    assertEquals(cities[19].key, full.remove(cities[5].key).selected)
    assertNull(Library().add(cities[0]).remove(cities[0].key).selected)
  }

  @Test fun libraryParsesOnlyItsOwnFormat() {
    assertEquals(full, Library.parse(full.json()))
    assertThrows(IllegalArgumentException::class.java) { Library.parse(full.json().put("format", 2)) }
  }

  private fun column(n: Int, value: (Int) -> Any) = JSONArray((0 until n).map(value))
  private fun response(hours: Int = 60, unit: String = "°C", high: Double = 6.0, days: Int = 1): JSONObject {
    val start = LocalDateTime.of(2026, 12, 16, 0, 0)
    return JSONObject().put("timezone", "Europe/Paris")
      .put("current_units", JSONObject().put("temperature_2m", unit).put("wind_speed_10m", "km/h"))
      .put("hourly_units", JSONObject().put("temperature_2m", "°C"))
      .put("daily_units", JSONObject().put("temperature_2m_min", "°C"))
      .put("current", JSONObject().put("time", "2026-12-16T02:15").put("temperature_2m", 4.0).put("apparent_temperature", 1.0)
        .put("relative_humidity_2m", 80).put("wind_speed_10m", 12.0).put("weather_code", 3).put("is_day", 0))
      .put("hourly", JSONObject().put("time", column(hours) { start.plusHours(it.toLong()).toString() })
        .put("temperature_2m", column(hours) { 3.0 }).put("precipitation_probability", column(hours) { 10 })
        .put("weather_code", column(hours) { 3 }).put("is_day", column(hours) { 0 }))
      .put("daily", JSONObject().put("time", column(days) { start.toLocalDate().plusDays(-it.toLong()).toString() })
        .put("temperature_2m_min", column(days) { 1.0 }).put("temperature_2m_max", column(days) { high })
        .put("weather_code", column(days) { 61 }).put("precipitation_probability_max", column(days) { 70 })
        .put("sunrise", column(days) { JSONObject.NULL }).put("sunset", column(days) { "2026-12-16T16:55" })
        .put("uv_index_max", column(days) { JSONObject.NULL }))
  }

  @Test fun forecastKeepsFortyEightHoursFromTheObservedHour() {
    val forecast = Forecast.response(response(), 1000)
    assertEquals(48, forecast.hours.size)
    assertEquals("2026-12-16T02:00", forecast.hours[0].time)
    assertEquals(Day("2026-12-16", 1.0, 6.0, 61, 70.0, "", "2026-12-16T16:55", null), forecast.days.single())
    assertEquals(forecast, Forecast.parse(forecast.json()))
    assertTrue(forecast.fresh(2799) && !forecast.fresh(2800) && !forecast.fresh(999))
  }

  @Test fun forecastRejectsOtherUnitsAndValuesOutOfRange() {
    assertThrows(IllegalArgumentException::class.java) { Forecast.response(response(unit = "°F"), 1000) }
    assertThrows(IllegalArgumentException::class.java) { Forecast.response(response(high = 0.5), 1000) }
    assertThrows(IllegalArgumentException::class.java) { Forecast.response(response(hours = 201), 1000) }
    assertThrows(IllegalArgumentException::class.java) { Forecast.response(response(days = 2), 1000) }
  }

  @Test fun searchAnswersAreChecked() {
    val paris = JSONObject().put("name", "Paris").put("latitude", 48.85).put("longitude", 2.35).put("timezone", "Europe/Paris")
    assertEquals(listOf(City("Paris", "", 48.85, 2.35, "Europe/Paris")), WeatherClient.searchResponse(JSONObject().put("results", JSONArray().put(paris))))
    assertEquals(emptyList<City>(), WeatherClient.searchResponse(JSONObject()))
    assertThrows(IllegalArgumentException::class.java) { WeatherClient.searchResponse(JSONObject().put("error", true)) }
    assertThrows(IllegalArgumentException::class.java) { WeatherClient.searchResponse(JSONObject().put("results", column(9) { paris })) }
  }

  @Test fun storeReadsBackWritesAndALoneBackup() {
    val app: Application = ApplicationProvider.getApplicationContext()
    val store = WeatherStore(app)
    val file = File(app.filesDir, "weather.json")
    assertEquals(Library(), store.read())
    store.write(full)
    assertEquals(full, store.read())
    file.renameTo(File(app.filesDir, "weather.json.bak"))
    assertEquals(full, store.read())
    file.writeText("{")
    assertThrows(JSONException::class.java) { store.read() }
  }

  @Test fun bytesStopAtTheLimit() {
    assertEquals(10, bytes(ByteArrayInputStream(ByteArray(10)), 10).size)
    assertThrows(IllegalArgumentException::class.java) { bytes(ByteArrayInputStream(ByteArray(11)), 10) }
  }
}
