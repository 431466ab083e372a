package io.github.quatetix.weather

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.roundToInt
import io.github.quatetix.weather.ComposableSingletonsWeatherUi as Ui

/**
 * The main screen: the selected city's weather, with the picker and the settings over it.
 * locate asks for the current location.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun WeatherScreen(model: WeatherModel, locate: () -> Unit) {
  var picking by rememberSaveable { mutableStateOf(false) }
  val close = remember(model) { { picking = false; model.clearSearch() } }
  val city = model.selected
  val f = model.library.fahrenheit
  Scaffold(topBar = {
    TopAppBar(
      title = { Text(city?.city?.name ?: stringResource(R.string.app_name), maxLines = 1, overflow = TextOverflow.Ellipsis) },
      actions = {
        IconButton({ picking = true }, content = Ui.locationsIcon)
        IconButton({ model.refresh() }, content = Ui.refreshIcon)
        IconButton({ model.settings = true }) { Icon(Icons.Filled.Settings, "Settings") }
      },
    )
  }) { padding ->
    LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
      if (model.loading || model.refreshing) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
      if (model.error.isNotEmpty()) item { Text(model.error, color = MaterialTheme.colorScheme.error) }
      val forecast = city?.forecast
      if (city == null) {
        if (!model.loading) item {
          Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Button({ picking = true }, content = Ui.addLocationLabel)
            OutlinedButton(locate, content = Ui.useCurrentLocationLabel)
          }
        }
      } else if (forecast == null) {
        item { Button({ model.refresh() }, content = Ui.refreshWeatherLabel) }
      } else {
        item { Current(forecast, f) }
        item {
          LazyRow(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            items(forecast.hours) { hour ->
              Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(hour.time.substring(11, 16), style = MaterialTheme.typography.bodySmall)
                Image(painterResource(weatherIcon(hour.code, hour.daylight)), description(hour.code), Modifier.size(32.dp))
                Text(temperature(hour.temperature, f))
                Text("${hour.rain.roundToInt()}%", style = MaterialTheme.typography.bodySmall)
              }
            }
          }
        }
        items(forecast.days) { day -> DayRow(day, f) }
      }
      item(content = Ui.attributionItem)
    }
  }
  if (picking) LocationPicker(model, close, locate)
  if (model.settings) WeatherSettings(model)
}

@Composable
private fun Current(forecast: Forecast, f: Boolean) {
  Card(Modifier.fillMaxWidth()) {
    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
      Image(painterResource(weatherIcon(forecast.code, forecast.daylight)), description(forecast.code), Modifier.size(72.dp))
      Column(Modifier.padding(start = 16.dp)) {
        Text(temperature(forecast.temperature, f), style = MaterialTheme.typography.displayMedium)
        Text(description(forecast.code))
        Text("Feels like ${temperature(forecast.feels, f)} · Humidity ${forecast.humidity.roundToInt()}% · Wind ${forecast.wind.roundToInt()} km/h",
          style = MaterialTheme.typography.bodySmall)
        Text("Updated ${DateTimeFormatter.ofPattern("HH:mm").format(Instant.ofEpochSecond(forecast.fetched).atZone(ZoneId.systemDefault()))}",
          color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
      }
    }
  }
}

@Composable
private fun DayRow(day: Day, f: Boolean) {
  Row(verticalAlignment = Alignment.CenterVertically) {
    Text(LocalDate.parse(day.date).dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault()), Modifier.weight(1f))
    Image(painterResource(weatherIcon(day.code)), description(day.code), Modifier.size(32.dp))
    Column(Modifier.weight(3f).padding(start = 12.dp)) {
      Text("${temperature(day.low, f)} / ${temperature(day.high, f)} · Rain ${day.rain.roundToInt()}%")
      val sun = listOfNotNull(day.sunrise.takeIf { it.isNotEmpty() }?.let { "Sunrise ${it.takeLast(5)}" },
        day.sunset.takeIf { it.isNotEmpty() }?.let { "Sunset ${it.takeLast(5)}" }, day.uv?.let { "UV ${it.roundToInt()}" })
      if (sun.isNotEmpty()) Text(sun.joinToString(" · "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
  }
}

@Composable
private fun WeatherSettings(model: WeatherModel) {
  val toggle = remember(model) { WeatherSettingsFahrenheitToggle(model) }
  AlertDialog(
    onDismissRequest = { model.settings = false },
    confirmButton = { TextButton({ model.settings = false }) { Text("Done") } },
    title = { Text("Settings") },
    text = {
      Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
          Text("Temperatures in °F", Modifier.weight(1f))
          Switch(model.library.fahrenheit, onCheckedChange = toggle)
        }
        Column(content = Ui.aboutLocation)
        Column(content = Ui.aboutData)
        Column(content = Ui.aboutVersion)
      }
    },
  )
}
