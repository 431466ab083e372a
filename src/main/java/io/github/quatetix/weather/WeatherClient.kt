/*
 * Builds Open-Meteo geocoding and forecast request URLs and passes each one to the injectable
 * fetch function, which defaults to weatherJson. The returned JSON becomes either a list of City
 * values or a Forecast. Passing a different fetch lets callers supply JSON without touching the
 * network.
 */
package io.github.quatetix.weather

import org.json.JSONObject
import java.net.URL
import java.net.URLEncoder

class WeatherClient(private val fetch: (URL) -> JSONObject = ::weatherJson) {
    fun search(query: String): List<City> {
        // The trimmed query must be 2 to 80 characters, so " a " trims to "a" and throws
        // IllegalArgumentException with this message.
        require(query.trim().length in 2..80) { "Enter 2–80 characters to find a city" }
        // Encoding keeps spaces and ampersands from breaking the query string, so "New York"
        // becomes "New+York".
        val encoded = URLEncoder.encode(query.trim(), "UTF-8")
        return searchResponse(fetch(URL("https://geocoding-api.open-meteo.com/v1/search?name=$encoded&count=8&language=en&format=json")))
    }

    fun forecast(city: City, now: Long): Forecast {
        val endpoint = "https://api.open-meteo.com/v1/forecast?latitude=${city.latitude}&longitude=${city.longitude}" +
                "&current=temperature_2m,apparent_temperature,relative_humidity_2m,weather_code,is_day,wind_speed_10m" +
                "&hourly=temperature_2m,precipitation_probability,weather_code,is_day" +
                "&daily=weather_code,temperature_2m_max,temperature_2m_min,precipitation_probability_max,sunrise,sunset,uv_index_max" +
                "&timezone=auto&forecast_days=7&temperature_unit=celsius&wind_speed_unit=kmh"
        return Forecast.response(fetch(URL(endpoint)), now)
    }

    companion object {
        fun searchResponse(j: JSONObject): List<City> {
            // A body with an "error" key is rejected, a missing "results" array gives an empty
            // list, and more than 8 results fail, matching count=8 in the request.
            require(!j.has("error")); val results = j.optJSONArray("results") ?: return emptyList(); require(results.length() <= 8)
            // name, latitude, longitude and timezone are required and throw JSONException when
            // absent, while a missing country becomes an empty string.
            return results.objects().map { City(it.getString("name"), it.optString("country"), it.getDouble("latitude"), it.getDouble("longitude"), it.getString("timezone")) }
        }
    }
}
