/*
 * Draws one saved city as a row: a clickable text column that selects the city and an icon button
 * that removes it. The model and the city build both actions, and remember keeps each one across
 * recompositions.
 */
package io.github.quatetix.weather

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

internal class LocationPickerSavedCityItem(
    private val items: List<SavedCity>,
    private val model: WeatherModel,
    private val dismiss: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val city = items[index]
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            val onClick = remember(model, city, dismiss) { SelectSavedCityAction(model, city, dismiss) }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = onClick)
                    .padding(12.dp),
            ) {
                Text(
                    text = city.city.name,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // With a forecast, the subtitle shows the temperature, a dot, then the
                // description, and the temperature's unit follows model.library.fahrenheit. With a
                // null forecast, the subtitle shows the country.
                Text(
                    text = city.forecast?.let {
                        "${temperature(it.temperature, model.library.fahrenheit)} · ${description(it.code)}"
                    } ?: city.city.country,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Keyed only on model and city, since removal takes no dismiss. The button sits
            // outside the clickable column, so tapping it does not select the city.
            val onRemove = remember(model, city) { RemoveSavedCityAction(model, city) }
            IconButton(onClick = onRemove) {
                SavedCityRemoveIcon(city)
            }
        }
    }
}
