package io.github.quatetix.weather

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test a job, each through MainActivity against the Open-Meteo stand-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @get:Rule val rule = createEmptyComposeRule()
  private val app: Application = ApplicationProvider.getApplicationContext()
  private val store = WeatherStore(app)
  private val paris = City("Paris", "France", 48.8534, 2.3488, "Europe/Paris")
  private val tokyo = City("Tokyo", "Japan", 35.6895, 139.6917, "Asia/Tokyo")

  // The view-model factory keeps the first test's Application in a static; each test has its own.
  @Before fun start() {
    OpenMeteoStub.start()
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
  }

  private fun launch(library: Library? = null): ActivityScenario<MainActivity> {
    library?.let(store::write)
    return ActivityScenario.launch(MainActivity::class.java)
  }
  private fun saved(city: City, temperature: Double, age: Long) =
    SavedCity(city, WeatherClient().forecast(city, Instant.now().epochSecond - age).copy(temperature = temperature))
  private fun node(text: String, substring: Boolean = false) = hasText(text, substring) or hasContentDescription(text)
  private fun count(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().size
  private fun show(text: String, substring: Boolean = false) = rule.waitUntil(10_000) { count(node(text, substring)) > 0 }
  private fun gone(text: String) = rule.waitUntil(10_000) { count(node(text)) == 0 }
  private fun tap(text: String) { show(text); rule.onAllNodes(node(text)).onFirst().performClick() }
  private fun search(query: String) { rule.onNode(hasSetTextAction()).performTextReplacement(query); tap("Search") }

  @Test fun launchWithoutCitiesOffersToAddOne() {
    launch()
    show("Add a location"); show("Use current location")
  }

  @Test fun searchListsMatchesAndExplainsShortQueries() {
    launch(); tap("Add a location")
    search("P"); show("Enter 2–80 characters to find a city")
    search("port"); show("Porto"); show("Portland")
    search("Atlantis"); show("No locations found. Try a nearby city.")
  }

  @Test fun addedCityIsSelectedFetchedAndKeptAfterRestart() {
    val first = launch(); tap("Add a location")
    search("75001"); tap("Paris")
    gone("Search"); show("Feels like", true)
    rule.waitUntil(10_000) { store.read().cities.singleOrNull()?.forecast != null }
    first.close()
    launch(); show("Paris"); show("Feels like", true)
  }

  @Test fun weatherShowsCurrentHoursAndDays() {
    val city = saved(paris, 21.0, 60)
    launch(Library(false, paris.key, listOf(city)))
    show("21°"); show(description(city.forecast!!.code)); show("Humidity", true)
    show(city.forecast.hours[1].time.substring(11, 16))
    rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Sunrise", true))
    show("Rain", true)
  }

  @Test fun refreshForcesAFreshForecast() {
    launch(Library(false, paris.key, listOf(saved(paris, 55.5, 60))))
    show("56°")
    tap("Refresh weather"); gone("56°")
  }

  @Test fun savedCitySwitchesTheSelection() {
    launch(Library(false, tokyo.key, listOf(SavedCity(paris, null), SavedCity(tokyo, null))))
    tap("Locations"); show("Saved locations")
    tap("Paris"); gone("Saved locations")
    rule.waitUntil(10_000) { store.read().selected == paris.key }
  }

  @Test fun removingTheSelectedCitySelectsTheFirstLeft() {
    launch(Library(false, paris.key, listOf(SavedCity(paris, null), SavedCity(tokyo, null))))
    tap("Locations"); tap("Remove Paris"); gone("Remove Paris")
    rule.waitUntil(10_000) { store.read().let { it.selected == tokyo.key && it.cities.size == 1 } }
  }

  @Test fun grantedLocationChoosesACityThere() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
    val manager = app.getSystemService(LocationManager::class.java)
    shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    launch(); tap("Use current location")
    shadowOf(manager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
      latitude = 35.7; longitude = 139.7; time = System.currentTimeMillis()
    })
    show("Current location"); show("Feels like", true)
  }

  @Test fun refusedLocationShowsWhy() {
    val scenario = launch(); tap("Use current location")
    scenario.onActivity {
      val request = shadowOf(it).lastRequestedPermission
      it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
    }
    show("Location permission was denied. Search for a city instead.")
  }

  @Test fun fahrenheitSwitchConvertsAndIsKept() {
    val first = launch(Library(false, paris.key, listOf(saved(paris, 20.0, 60))))
    show("20°"); tap("Settings")
    show("Aurora Weather 0.1.0"); show("Open-Meteo · CC BY 4.0")
    rule.onNode(isToggleable()).performClick(); tap("Done")
    show("68°")
    rule.waitUntil(10_000) { store.read().fahrenheit }
    first.close()
    launch(); show("68°")
  }

  @Test fun attributionOpensOpenMeteo() {
    launch()
    tap("Weather data by Open-Meteo · CC BY 4.0")
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals("https://open-meteo.com/", intent.dataString)
  }

  @Test fun unreadableFileIsKeptAndExplained() {
    File(app.filesDir, "weather.json").writeText("{broken")
    launch(); show("Saved weather could not be read. Your file is retained; restart to retry.")
    assertEquals("{broken", File(app.filesDir, "weather.json").readText())
  }
}
