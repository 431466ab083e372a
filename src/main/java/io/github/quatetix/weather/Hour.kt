/*
 * One hour of forecast data. It is checked when constructed and is written to or read from a
 * JSONObject under the same five keys, so parse(json()) rebuilds an equal Hour.
 */
package io.github.quatetix.weather

import java.time.LocalDateTime
import org.json.JSONObject

data class Hour(val time:String, val temperature:Double, val rain:Double, val code:Int, val daylight:Boolean){
    init{
        // The parsed value is thrown away; this call only throws DateTimeParseException when time
        // is not an ISO local date-time.
        LocalDateTime.parse(time)
        valid(temperature, -100.0, 70.0)
        valid(rain, 0.0, 100.0)
    }

    fun json() = JSONObject()
        .put("time", time)
        .put("temperature", temperature)
        .put("rain", rain)
        .put("code", code)
        .put("daylight", daylight)

    companion object{
        fun parse(j:JSONObject) = Hour(
            time = j.getString("time"),
            temperature = j.getDouble("temperature"),
            rain = j.getDouble("rain"),
            code = j.getInt("code"),
            daylight = j.getBoolean("daylight")
        )
    }
}
