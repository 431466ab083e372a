package io.github.quatetix.weather

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * One-argument function object that passes the Boolean to fahrenheit. The receiver must be a
 * WeatherModel or the cast throws.
 */
private class WeatherSettingsFahrenheitToggle(
    receiver: Any?,
) : FunctionReferenceImpl(1, receiver, WeatherModel::class.java, "fahrenheit", "fahrenheit(Z)V", 0), (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        (receiver as WeatherModel).fahrenheit(p1)
    }
}
