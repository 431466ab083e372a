package io.github.quatetix.weather

/**
 * Chooses a found city, which saves and selects it, then clears the search and closes the picker.
 */
internal class SelectCityAction(
    private val model: WeatherModel,
    private val city: City,
    private val dismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        model.choose(city)
        model.clearSearch()
        dismiss()
    }
}

/**
 * Selects a saved city and closes the picker.
 */
internal class SelectSavedCityAction(
    private val model: WeatherModel,
    private val city: SavedCity,
    private val dismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        model.select(city.city.key)
        dismiss()
    }
}

/**
 * Removes a saved city; the picker stays open.
 */
internal class RemoveSavedCityAction(
    private val model: WeatherModel,
    private val city: SavedCity,
) : () -> Unit {
    override fun invoke() = model.remove(city.city.key)
}
