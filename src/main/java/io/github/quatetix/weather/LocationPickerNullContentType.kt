package io.github.quatetix.weather

/**
 * Returns null as the content type of every item. The Nothing? return type allows no other value.
 */
object LocationPickerNullContentType : (Any) -> Nothing? {
    override fun invoke(item: Any): Nothing? = null
}
