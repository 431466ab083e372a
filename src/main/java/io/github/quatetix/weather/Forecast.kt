/*
 * Holds current conditions plus hourly and daily lists, stamped with the time they were fetched.
 * response() builds one from a weather API reply, json() and parse() store and restore it with the
 * same keys, and fresh() judges the stamp's age. The init block runs on every construction, so
 * data from either source goes through the same size, order and range checks.
 */
package io.github.quatetix.weather

import java.time.LocalDateTime
import java.time.ZoneId
import org.json.JSONArray
import org.json.JSONObject

data class Forecast(
  val fetched: Long,
  val observed: String,
  val zone: String,
  val temperature: Double,
  val feels: Double,
  val humidity: Double,
  val wind: Double,
  val code: Int,
  val daylight: Boolean,
  val hours: List<Hour>,
  val days: List<Day>,
) {
  init {
    // An empty hours or days list fails here with IllegalArgumentException, and so does a fetched
    // value of zero or less.
    require(fetched > 0 && hours.size in 1..48 && days.size in 1..7)
    LocalDateTime.parse(observed)
    ZoneId.of(zone)
    valid(temperature, -100.0, 70.0)
    valid(feels, -100.0, 100.0)
    valid(humidity, 0.0, 100.0)
    valid(wind, 0.0, 500.0)
    // Dates must strictly ascend, so a repeated day is rejected; ISO yyyy-MM-dd strings sort the
    // same as string comparison.
    days.zipWithNext().forEach { require(it.first.date < it.second.date) }
  }

  /**
   * Fresh means 0 to 1799 units after fetched: with fetched 1000, now 2799 is fresh and 2800 is
   * not; a now earlier than fetched is also not fresh.
   */
  fun fresh(now: Long) = now - fetched in 0 until 1_800L

  fun json(): JSONObject = JSONObject()
    .put("fetched", fetched)
    .put("observed", observed)
    .put("zone", zone)
    .put("temperature", temperature)
    .put("feels", feels)
    .put("humidity", humidity)
    .put("wind", wind)
    .put("code", code)
    .put("daylight", daylight)
    .put("hours", JSONArray(hours.map(Hour::json)))
    .put("days", JSONArray(days.map(Day::json)))

  companion object {
    fun parse(j: JSONObject) = Forecast(
      j.getLong("fetched"),
      j.getString("observed"),
      j.getString("zone"),
      j.getDouble("temperature"),
      j.getDouble("feels"),
      j.getDouble("humidity"),
      j.getDouble("wind"),
      j.getInt("code"),
      j.getBoolean("daylight"),
      j.getJSONArray("hours").objects().map(Hour::parse),
      j.getJSONArray("days").objects().map(Day::parse),
    )

    // Builds a forecast from a weather API response in °C and km/h, keeping up to 48 hours from the observed hour on.
    fun response(j: JSONObject, now: Long): Forecast {
      // Rejects any reply whose units differ from °C and km/h rather than converting them.
      require(j.getJSONObject("current_units").getString("temperature_2m") == "°C" && j.getJSONObject("current_units").getString("wind_speed_10m") == "km/h" && j.getJSONObject("hourly_units").getString("temperature_2m") == "°C" && j.getJSONObject("daily_units").getString("temperature_2m_min") == "°C")
      val current = j.getJSONObject("current")
      val observed = current.getString("time")
      // Parses the observed time up front, so a malformed value fails before any rows are read.
      LocalDateTime.parse(observed)
      // Compares the first 13 characters (date plus hour), so a 14:15 observation keeps the 14:00
      // row; at most 48 matching rows are kept.
      val hours = j.getJSONObject("hourly").rows(listOf("time", "temperature_2m", "precipitation_probability", "weather_code", "is_day"), 200)
        .filter { it.getString("time").take(13) >= observed.take(13) }.take(48)
        .map { Hour(it.getString("time"), it.getDouble("temperature_2m"), it.getDouble("precipitation_probability"), it.getInt("weather_code"), it.getInt("is_day") == 1) }
      // Null sunrise and sunset become "", which Day's init skips, and a null uv stays null.
      val days = j.getJSONObject("daily").rows(listOf("time", "temperature_2m_min", "temperature_2m_max", "weather_code", "precipitation_probability_max", "sunrise", "sunset", "uv_index_max"), 7)
        .map { Day(it.getString("time"), it.getDouble("temperature_2m_min"), it.getDouble("temperature_2m_max"), it.getInt("weather_code"), it.getDouble("precipitation_probability_max"), if (it.isNull("sunrise")) "" else it.getString("sunrise"), if (it.isNull("sunset")) "" else it.getString("sunset"), if (it.isNull("uv_index_max")) null else it.getDouble("uv_index_max")) }
      // The caller's now becomes fetched, so fresh() measures age from when this reply was built.
      return Forecast(now, observed, j.getString("timezone"), current.getDouble("temperature_2m"), current.getDouble("apparent_temperature"), current.getDouble("relative_humidity_2m"), current.getDouble("wind_speed_10m"), current.getInt("weather_code"), current.getInt("is_day") == 1, hours, days)
    }
  }
}
