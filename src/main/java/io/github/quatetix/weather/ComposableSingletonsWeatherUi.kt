/*
 * Holds Compose icons, labels and text blocks as lambda fields of one singleton object, so every
 * caller shares the same lambda instance instead of building a new one. Each lambda's receiver
 * type (RowScope, ColumnScope, LazyItemScope or none) decides which kind of slot it can fill. Most
 * entries only draw fixed text or an icon. The attribution item is the one with behaviour: it
 * opens the Open-Meteo site and shows a toast when that fails.
 */
package io.github.quatetix.weather

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.quatetix.shared.settings.AuroraTextAction

object ComposableSingletonsWeatherUi {
  @JvmField
  val locationsIcon: @Composable () -> Unit = {
    Icon(Icons.AutoMirrored.Filled.List, "Locations")
  }

  @JvmField
  val refreshIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, "Refresh weather")
  }

  @JvmField
  val addLocationLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Add a location")
  }

  @JvmField
  val useCurrentLocationLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Use current location")
  }

  @JvmField
  val refreshWeatherLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Refresh weather")
  }

  @JvmField
  val attributionText: @Composable RowScope.() -> Unit = {
    Text(text = "Weather data by Open-Meteo · CC BY 4.0", style = MaterialTheme.typography.bodySmall)
  }

  /**
   * The click target reuses attributionText as its content, so the attribution text and the link
   * it opens stay together in one list item.
   */
  @JvmField
  val attributionItem: @Composable LazyItemScope.() -> Unit = {
    val context: Context = LocalContext.current
    AuroraTextAction(
      {
        // runCatching catches any exception from startActivity, such as when no app can handle the
        // VIEW intent, so a missing browser does not crash the screen.
        runCatching {
          context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://open-meteo.com/")))
        }.onFailure {
          // The long toast names the site so the user can still reach the attribution by hand.
          Toast.makeText(context, "Open open-meteo.com in a browser for weather data attribution.",
              Toast.LENGTH_LONG).show()
        }
      },
      content = attributionText,
    )
  }

  /**
   * No receiver, unlike the button labels, so this fits a slot typed as a plain () -> Unit.
   */
  @JvmField
  val searchFieldLabel: @Composable () -> Unit = {
    Text("City or postcode")
  }

  @JvmField
  val searchLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Search")
  }

  /**
   * The icon has a null content description because the text beside it already names the action;
   * the 6.dp spacer separates the two inside the row.
   */
  @JvmField
  val currentLocationLabel: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.LocationOn, null)
    Spacer(Modifier.width(6.dp))
    Text(text = "Current location")
  }

  /**
   * The LazyItemScope receiver lets this lambda be passed directly as a lazy list item body.
   */
  @JvmField
  val savedLocationsTitle: @Composable LazyItemScope.() -> Unit = {
    SectionTitle("Saved locations")
  }

  @JvmField
  val aboutLocation: @Composable ColumnScope.() -> Unit = {
    Text(
      "Choose a city or request an approximate current location. Location is requested only when you tap Current location. No background tracking or Google Play services.",
      style = MaterialTheme.typography.bodyMedium,
    )
  }

  /**
   * The heading is semibold, while the body text uses bodyMedium to match aboutLocation.
   */
  @JvmField
  val aboutData: @Composable ColumnScope.() -> Unit = {
    Text("Open-Meteo · CC BY 4.0", fontWeight = FontWeight.SemiBold)
    Text("City searches and selected coordinates are sent to Open-Meteo to request weather. Forecasts refresh when opened if older than 30 minutes. Your last forecast stays available offline.",
        style = MaterialTheme.typography.bodyMedium)
  }

  /**
   * The version string is fixed text here and is not read from build metadata.
   */
  @JvmField
  val aboutVersion: @Composable ColumnScope.() -> Unit = {
    Text("Aurora Weather 0.1.0", fontWeight = FontWeight.Medium)
  }
}
