/*
 * Holds one day's forecast and converts it to and from a JSONObject with matching keys, so parse()
 * can read back what json() writes. The init block runs on every construction, from parse() or
 * elsewhere, so bad values are caught however a Day is made.
 */
package io.github.quatetix.weather

import java.time.LocalDate
import java.time.LocalDateTime
import org.json.JSONObject

data class Day(val date: String, val low: Double, val high: Double, val code: Int, val rain: Double, val sunrise: String, val sunset: String, val uv: Double?) {
  init {
    LocalDate.parse(date)
    valid(low, -100.0, 70.0)
    // Uses low as the lower bound for high, so the two are checked as a pair: low 5.0 with high
    // 3.0 is checked against 5.0..70.0.
    valid(high, low, 70.0)
    valid(rain, 0.0, 100.0)
    // An empty sunrise or sunset skips parsing; Forecast.response() stores "" when the API gives
    // null.
    if (sunrise.isNotEmpty()) LocalDateTime.parse(sunrise)
    if (sunset.isNotEmpty()) LocalDateTime.parse(sunset)
    uv?.let { valid(it, 0.0, 40.0) }
  }

  /**
   * A null uv is written as JSONObject.NULL, and parse() turns it back into null through isNull.
   */
  fun json(): JSONObject = JSONObject()
    .put("date", date)
    .put("low", low)
    .put("high", high)
    .put("code", code)
    .put("rain", rain)
    .put("sunrise", sunrise)
    .put("sunset", sunset)
    .put("uv", uv ?: JSONObject.NULL)

  companion object {
    fun parse(j: JSONObject) = Day(
      j.getString("date"),
      j.getDouble("low"),
      j.getDouble("high"),
      j.getInt("code"),
      j.getDouble("rain"),
      j.getString("sunrise"),
      j.getString("sunset"),
      if (j.isNull("uv")) null else j.getDouble("uv"),
    )
  }
}
