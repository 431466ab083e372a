package io.github.quatetix.weather

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.CancellationSignal
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import java.time.ZoneId

class MainActivity : ComponentActivity() {
  private val model: WeatherModel by viewModels()

  // Asked on each tap; a grant already given answers at once without a prompt.
  private val permission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
    if (granted) locate() else model.locationError("Location permission was denied. Search for a city instead.")
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContent { AuroraTheme { WeatherScreen(model) { permission.launch(Manifest.permission.ACCESS_COARSE_LOCATION) } } }
  }

  // One approximate fix from the network provider: no Play services and no updates after it.
  private fun locate() {
    val manager = getSystemService(LOCATION_SERVICE) as LocationManager
    if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      model.locationError("Location is turned off. Turn it on or search for a city.")
      return
    }
    LocationManagerCompat.getCurrentLocation(manager, LocationManager.NETWORK_PROVIDER, null as CancellationSignal?, ContextCompat.getMainExecutor(this)) { fix: Location? ->
      if (fix == null) model.locationError("Your location could not be found. Search for a city instead.")
      else model.choose(City("Current location", "", fix.latitude, fix.longitude, ZoneId.systemDefault().id))
    }
  }
}
