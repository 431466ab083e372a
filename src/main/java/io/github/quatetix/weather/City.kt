/*
 * Validates a place's name, country, coordinates and time zone on construction. It converts to and
 * from JSON under the same five keys, so parsing reruns those checks.
 */
package io.github.quatetix.weather

import java.time.ZoneId
import java.util.Locale

import org.json.JSONObject

data class City(
    val name: String,
    val country: String,
    val latitude: Double,
    val longitude: Double,
    val zone: String,
) {
    init {
        // Any failing condition throws IllegalArgumentException.
        require(name.isNotBlank() && name.length <= 200 && country.length <= 200 &&
            (name + country).none { it.isISOControl() } &&
            latitude.isFinite() && latitude in -90.0..90.0 && longitude.isFinite() && longitude in -180.0..180.0)
        // Called only to throw on an invalid zone id; the result is discarded.
        ZoneId.of(zone)
    }
    /**
     * Locale.ROOT keeps the dot separator, e.g. 51.50736, -0.12776 gives "51.5074,-0.1278".
     */
    val key: String get() = "%.4f,%.4f".format(Locale.ROOT, latitude, longitude)
    fun json(): JSONObject = JSONObject().put("name", name).put("country", country)
        .put("latitude", latitude).put("longitude", longitude).put("zone", zone)

    companion object {
        // Missing or mistyped keys throw JSONException.
        fun parse(j: JSONObject): City = City(
            j.getString("name"),
            j.getString("country"),
            j.getDouble("latitude"),
            j.getDouble("longitude"),
            j.getString("zone"),
        )
    }
}
