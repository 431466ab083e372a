/*
 * Draws one city from the list as a full-width, rounded, clickable card for a lazy list.
 * CityCardContent fills the card, and a click runs a SelectCityAction built from the model, the
 * city and dismiss. The index must lie within items, or the lookup throws.
 */
package io.github.quatetix.weather

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class LocationPickerCityItem(
    private val items: List<City>,
    private val model: WeatherModel,
    private val dismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val city = items[index]
        // The action is kept across recompositions and is rebuilt only when model, city or dismiss
        // changes.
        val onClick = remember(model, city, dismiss) { SelectCityAction(model, city, dismiss) }
        Surface(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.surfaceVariant,
            content = { CityCardContent(city) },
        )
    }
}
