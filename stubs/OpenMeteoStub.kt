// Stand-in for the Open-Meteo geocoding and forecast services, which can't be reached here.
// A loopback HTTP server answers /v1/search from its own small city table and /v1/forecast with
// weather computed from the coordinates and the clock; an https route inside this JVM sends the
// app's requests for those two hosts to it, so weatherJson runs unchanged. Test code only.
package io.github.quatetix.weather

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLStreamHandler
import java.net.UnknownHostException
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.tan
import org.json.JSONArray
import org.json.JSONObject

object OpenMeteoStub {
  private class Place(val name: String, val country: String, val latitude: Double, val longitude: Double, val zone: String, vararg val postcodes: String)

  private val places = listOf(
    Place("Paris", "France", 48.8534, 2.3488, "Europe/Paris", "75001", "75008"),
    Place("London", "United Kingdom", 51.5085, -0.1257, "Europe/London", "SW1A", "EC1A"),
    Place("Berlin", "Germany", 52.5244, 13.4105, "Europe/Berlin", "10115"),
    Place("Oslo", "Norway", 59.9127, 10.7461, "Europe/Oslo", "0150"),
    Place("Reykjavík", "Iceland", 64.1355, -21.8954, "Atlantic/Reykjavik", "101"),
    Place("Porto", "Portugal", 41.1496, -8.611, "Europe/Lisbon", "4000-001"),
    Place("Portland", "United States", 45.5235, -122.6762, "America/Los_Angeles", "97201"),
    Place("New York", "United States", 40.7143, -74.006, "America/New_York", "10001"),
    Place("Toronto", "Canada", 43.7064, -79.3986, "America/Toronto", "M5H"),
    Place("São Paulo", "Brazil", -23.5475, -46.6361, "America/Sao_Paulo", "01000-000"),
    Place("Cairo", "Egypt", 30.0626, 31.2497, "Africa/Cairo", "11511"),
    Place("Mumbai", "India", 19.0728, 72.8826, "Asia/Kolkata", "400001"),
    Place("Tokyo", "Japan", 35.6895, 139.6917, "Asia/Tokyo", "100-0001"),
    Place("Sydney", "Australia", -33.8679, 151.2073, "Australia/Sydney", "2000"),
  )
  private val units = mapOf(
    "temperature_2m" to "°C", "apparent_temperature" to "°C", "relative_humidity_2m" to "%", "weather_code" to "wmo code",
    "is_day" to "", "wind_speed_10m" to "km/h", "precipitation_probability" to "%", "temperature_2m_max" to "°C",
    "temperature_2m_min" to "°C", "precipitation_probability_max" to "%", "sunrise" to "iso8601", "sunset" to "iso8601", "uv_index_max" to "",
  )
  private val minutes = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")

  /** Starts the server and the route once per JVM (class loaders included) and returns the port. */
  @Synchronized
  fun start(): Int {
    System.getProperty("aurora.stub.port")?.let { return it.toInt() }
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/geocoding-api.open-meteo.com/v1/search") { answer(it, ::search) }
    server.createContext("/api.open-meteo.com/v1/forecast") { answer(it, ::forecast) }
    server.executor = Executors.newCachedThreadPool { task -> Thread(task).apply { isDaemon = true } }
    server.start()
    val port = server.address.port
    URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") Route(port) else null }
    System.setProperty("aurora.stub.port", "$port")
    return port
  }

  private class Route(val port: Int) : URLStreamHandler() {
    override fun openConnection(u: URL): URLConnection {
      if (u.host != "api.open-meteo.com" && u.host != "geocoding-api.open-meteo.com") throw UnknownHostException(u.host)
      return URL("http", "127.0.0.1", port, "/${u.host}${u.file}").openConnection()
    }
  }

  private fun answer(exchange: HttpExchange, reply: (Map<String, String>) -> JSONObject) {
    val (code, body) = try {
      val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8") }
      200 to reply(query)
    } catch (e: Exception) {
      400 to JSONObject().put("error", true).put("reason", e.message ?: "Bad request")
    }
    val bytes = body.toString().toByteArray(Charsets.UTF_8)
    exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.use { it.write(bytes) }
  }

  private fun search(q: Map<String, String>): JSONObject {
    val name = q.getValue("name").trim()
    val count = q["count"]?.toInt() ?: 10
    require(name.isNotEmpty() && count in 1..100) { "Parameter name is empty or count is out of range" }
    val found = places.filter { it.name.startsWith(name, true) || it.postcodes.any { code -> code.equals(name, true) } }.take(count)
    return if (found.isEmpty()) JSONObject() else JSONObject().put("results", JSONArray(found.map {
      JSONObject().put("name", it.name).put("country", it.country).put("latitude", it.latitude).put("longitude", it.longitude).put("timezone", it.zone)
    }))
  }

  private fun forecast(q: Map<String, String>): JSONObject {
    val sky = Sky(q.getValue("latitude").toDouble(), q.getValue("longitude").toDouble())
    val days = q.getValue("forecast_days").toInt()
    require(sky.lat in -90.0..90.0 && sky.lon in -180.0..180.0 && days in 1..16) { "Latitude, longitude or forecast_days is out of range" }
    require(q["timezone"] == "auto" && q["temperature_unit"] == "celsius" && q["wind_speed_unit"] == "kmh") { "Only timezone=auto, celsius and kmh are served" }
    val now = LocalDateTime.now(sky.zone).truncatedTo(ChronoUnit.MINUTES).let { it.minusMinutes(it.minute % 15L) }
    val today = now.toLocalDate()
    val j = JSONObject().put("latitude", sky.lat).put("longitude", sky.lon).put("timezone", sky.zone.id)
    fun section(key: String, times: List<Any>, value: (String, Any) -> Any) {
      val names = q.getValue(key).split(',')
      j.put("${key}_units", JSONObject(names.associateWith { units[it] ?: throw IllegalArgumentException("Unknown variable $it") } + ("time" to "iso8601")))
      j.put(key, if (key == "current") JSONObject(names.associateWith { value(it, now) } + ("time" to now.format(minutes)))
        else JSONObject(names.associateWith { name -> JSONArray(times.map { value(name, it) }) } + ("time" to JSONArray(times.map { it.toString().take(16) }))))
    }
    section("current", emptyList()) { name, t -> sky.hourly(name, t as LocalDateTime) }
    section("hourly", (0 until days * 24).map { today.atStartOfDay().plusHours(it.toLong()) }) { name, t -> sky.hourly(name, t as LocalDateTime) }
    section("daily", (0 until days).map { today.plusDays(it.toLong()) }) { name, d -> sky.daily(name, d as LocalDate) }
    return j
  }

  /** The weather at one place: smooth in time, colder towards the poles and in their winter. */
  private class Sky(val lat: Double, val lon: Double) {
    val zone: ZoneId = ZoneId.of(places.minBy { (it.latitude - lat).pow(2) + (it.longitude - lon).pow(2) }.zone)

    fun declination(d: LocalDate) = 23.44 * sin(2 * PI * (284 + d.dayOfYear) / 365)
    fun sun(d: LocalDate): Pair<LocalDateTime, LocalDateTime> {
      val noon = 12 - lon / 15 + zone.rules.getOffset(d.atStartOfDay()).totalSeconds / 3600.0
      val half = Math.toDegrees(acos((-tan(Math.toRadians(lat)) * tan(Math.toRadians(declination(d)))).coerceIn(-1.0, 1.0))) / 15
      fun at(hour: Double) = d.atStartOfDay().plusMinutes((hour * 60).roundToLong().coerceIn(0, 1439))
      return at(noon - half) to at(noon + half)
    }
    fun code(d: LocalDate): Int {
      val code = listOf(0, 1, 2, 3, 45, 61, 63, 80, 95, 2)[Math.floorMod(d.toEpochDay() * 7 + (lat * 3).roundToInt() + (lon * 5).roundToInt(), 10)]
      return if (code in 61..80 && temperature(d.atTime(12, 0)) < 1) 71 else code
    }
    fun temperature(t: LocalDateTime): Double {
      val hour = t.hour + t.minute / 60.0
      val season = declination(t.toLocalDate()) / 23.44 * (if (lat < 0) -1 else 1) * (abs(lat) / 30).coerceAtMost(1.0)
      return 26 - 0.45 * abs(lat) + 10 * season + 2 * sin(t.toLocalDate().toEpochDay() * 0.9 + lon) + 4 * cos(2 * PI * (hour - 15) / 24)
    }
    fun wind(t: LocalDateTime) = 8 + 6 * (1 + sin(t.toLocalDate().toEpochDay() * 24 / 5.0 + t.hour / 5.0 + lon))
    fun rain(t: LocalDateTime) = (mapOf(0 to 0, 1 to 5, 2 to 10, 3 to 20, 45 to 15, 61 to 60, 63 to 80, 71 to 60, 80 to 70, 95 to 90).getValue(code(t.toLocalDate())) +
      5 * sin(t.hour / 3.0)).roundToInt().coerceIn(0, 100)

    fun hourly(name: String, t: LocalDateTime): Any = when (name) {
      "temperature_2m" -> round(temperature(t))
      "apparent_temperature" -> round(temperature(t) - wind(t) / 8)
      "relative_humidity_2m" -> (55 + 30 * sin(t.hour * 0.3 + lat)).roundToInt()
      "weather_code" -> code(t.toLocalDate())
      "is_day" -> sun(t.toLocalDate()).let { if (t >= it.first && t < it.second) 1 else 0 }
      "wind_speed_10m" -> round(wind(t))
      "precipitation_probability" -> rain(t)
      else -> throw IllegalArgumentException("Unknown hourly variable $name")
    }
    fun daily(name: String, d: LocalDate): Any = when (name) {
      "weather_code" -> code(d)
      "temperature_2m_max" -> round((0..23).maxOf { temperature(d.atTime(it, 0)) })
      "temperature_2m_min" -> round((0..23).minOf { temperature(d.atTime(it, 0)) })
      "precipitation_probability_max" -> (0..23).maxOf { rain(d.atTime(it, 0)) }
      "sunrise" -> sun(d).first.format(minutes)
      "sunset" -> sun(d).second.format(minutes)
      "uv_index_max" -> round(max(0.0, 11 * cos(Math.toRadians(lat - declination(d)))) * (if (code(d) > 2) 0.5 else 1.0))
      else -> throw IllegalArgumentException("Unknown daily variable $name")
    }
    fun round(n: Double) = (n * 10).roundToInt() / 10.0
  }
}
