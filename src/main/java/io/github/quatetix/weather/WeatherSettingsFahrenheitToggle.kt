package io.github.quatetix.weather

/**
 * One-argument function object that passes the Boolean to fahrenheit. The receiver must be a
 * WeatherModel or the cast throws.
 */
internal class WeatherSettingsFahrenheitToggle(
    private val receiver: Any?,
) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        (receiver as WeatherModel).fahrenheit(p1)
    }
}
