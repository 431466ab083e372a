/*
 * Pairs a city with its forecast, which may be absent.
 */
package io.github.quatetix.weather

import org.json.JSONObject

data class SavedCity(val city:City, val forecast:Forecast?){ fun json() = JSONObject().put("city", city.json()).put("forecast", forecast?.json() ?: JSONObject.NULL) }
