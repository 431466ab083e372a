package io.github.quatetix.weather

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app in its host, Robolectric, with the Open-Meteo stand-in and prints the texts of
 * its first screen. Not a test: run it with `mvn -B test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
  init { OpenMeteoStub.start() }
  @get:Rule val rule = createAndroidComposeRule<MainActivity>()

  @Test fun start() {
    rule.waitUntil(10_000) { rule.onAllNodesWithText("Add a location").fetchSemanticsNodes().isNotEmpty() }
    println(rule.onRoot().printToString())
  }
}
