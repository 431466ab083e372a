package io.github.quatetix.weather

/**
 * One-argument function object that passes the Boolean to the model's fahrenheit.
 */
internal class WeatherSettingsFahrenheitToggle(
    private val model: WeatherModel,
) : (Boolean) -> Unit {
    override fun invoke(on: Boolean) {
        model.fahrenheit(on)
    }
}
