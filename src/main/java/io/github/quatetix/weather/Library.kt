/*
 * Immutable store of the saved cities, the selected city key and the unit flag. add and remove
 * return new copies, which rerun the init checks. json and parse round-trip the whole store,
 * tagged with format 1.
 */
package io.github.quatetix.weather

import org.json.JSONArray
import org.json.JSONObject

data class Library(val fahrenheit:Boolean = false, val selected:String? = null, val cities:List<SavedCity> = emptyList()){
    /**
     * The rules are: at most 20 cities, unique city keys, and selected is either null or a saved
     * city's key.
     */
    init{ require(cities.size <= 20 && cities.map{ city -> city.city.key }.distinct().size == cities.size && (selected == null || cities.any{ city -> city.city.key == selected })) }

    fun json() = JSONObject()
        .put("format", 1)
        .put("fahrenheit", fahrenheit)
        .put("selected", selected ?: JSONObject.NULL)
        .put("cities", JSONArray(cities.map(SavedCity::json)))

    fun add(city:City):Library{
        // A key that is already saved is accepted even at 20; it is only reselected and keeps its
        // forecast.
        if(cities.size >= 20 && cities.none { saved -> saved.city.key == city.key }) throw IllegalArgumentException("You can save up to 20 locations")
        return copy(selected = city.key, cities = if(cities.any{ saved -> saved.city.key == city.key }) cities else cities + SavedCity(city, null))
    }

    fun remove(key:String):Library{
        val left = cities.filter{ city -> city.city.key != key }
        // Removing the selected city selects the first city left, or null when none remain.
        return copy(selected = if(selected == key) left.firstOrNull()?.city?.key else selected, cities = left)
    }

    /**
     * A missing or null forecast loads as null.
     */
    companion object{ fun parse(j:JSONObject):Library{ require(j.getInt("format") == 1); return Library(j.getBoolean("fahrenheit"), if(j.isNull("selected")) null else j.getString("selected"), j.getJSONArray("cities").objects().map{ SavedCity(City.parse(it.getJSONObject("city")), it.optJSONObject("forecast")?.let(Forecast::parse)) }) } }
}
