package io.github.quatetix.weather

/**
 * Returns null for every item. The Nothing? return type allows no other value.
 */
object LocationPickerNullKey : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
