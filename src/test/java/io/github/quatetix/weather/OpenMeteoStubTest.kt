package io.github.quatetix.weather

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class OpenMeteoStubTest {
  @Test fun defaultClientSearchesAndFetchesThroughTheStandIn() {
    OpenMeteoStub.start()
    val client = WeatherClient()
    val paris = client.search("par").single()
    assertEquals("Paris", paris.name)
    assertEquals(paris, client.search("75008").single())
    assertEquals(emptyList<City>(), client.search("Atlantis"))
    val forecast = client.forecast(paris, Instant.now().epochSecond)
    assertEquals(48, forecast.hours.size)
    assertEquals(7, forecast.days.size)
  }
}
