package unnamed

import cct.CctBackend
import cct.CctBackend.HttpResponse
import channels.EventChannel
import clustering.ClusterItem
import clusterrender.ClusterRenderer
import com.sun.net.httpserver.HttpServer
import encoders.ObjectEncoder
import geoerrors.ErrorCode
import geolocation.ServiceStatusListener
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jsonencoding.JsonDataEncoder
import locationsettings.SettingsResponse
import locationsettings.SettingsResult
import locationsettings.SettingsStates
import media.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.Clock
import persistence.SQLiteEventStore
import playback.PlayerImpl
import scheduling.ScheduledWork
import tasks.Task
import tasks.Tasks

@RunWith(RobolectricTestRunner::class)
class FlutterPluginHandlerTransportTest {
  private class Batch(val source: String, val events: List<Long>)

  private val got = ArrayList<Any?>()
  private val status = object : ServiceStatusListener {
    override fun onServiceResult(enabled: Boolean) { got += enabled }
    override fun onServiceError(errorCode: ErrorCode) { got += errorCode }
  }
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      got += GZIPInputStream(exchange.requestBody).reader().readText()
      val path = exchange.requestURI.path
      if (path == "/moved") {
        exchange.responseHeaders.add("Location", "http://127.0.0.1/next")
        exchange.sendResponseHeaders(302, -1)
      } else {
        val gzip = path == "/gzip"
        if (gzip) exchange.responseHeaders.add("Content-Encoding", "gzip")
        exchange.sendResponseHeaders(200, 0)
        (if (gzip) GZIPOutputStream(exchange.responseBody) else exchange.responseBody)
          .use { it.write("{\"nextRequestWaitMillis\":\"${path.length}000\"}".toByteArray()) }
      }
      exchange.close()
    }
    start()
  }

  @After fun stop() = server.stop(0)

  private fun send(url: String): Any {
    val encoders = mapOf<Class<*>, ObjectEncoder>(Batch::class.java to ObjectEncoder { value, context ->
      context.add("source", (value as Batch).source).add("events", value.events)
    })
    val backend = CctBackend(JsonDataEncoder(JsonDataEncoder.Config(encoders, emptyMap(), true)), 5000)
    return FlutterPluginHandler(backend, 0).sendRequest(CctBackend.HttpRequest(URL(url), "key", Batch("s", listOf(1, 2))))
  }

  private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

  @Test fun invokeGivesListenerPlayerState() {
    val player = PlayerImpl()
    player.state = Player.State.READY
    FlutterPluginHandler(player, 0).invoke(Player.Listener { got += it })
    assertEquals(listOf(Player.State.READY), got)
  }

  @Test fun onResultGivesItemOfMarker() {
    val item = object : ClusterItem {}
    val renderer = ClusterRenderer { got += it }
    FlutterPluginHandler(renderer, 0).onResult(renderer.render(item))
    assertEquals(listOf(item), got)
  }

  @Test fun onErrorSendsCodeAndDescription() {
    FlutterPluginHandler(EventChannel.EventSink { code, message, details -> got.add(listOf(code, message, details)) }, 0)
      .onError(ErrorCode.locationServicesDisabled)
    assertEquals(listOf(listOf("LOCATION_SERVICES_DISABLED", "Location services are disabled.", null)), got)
  }

  @Test fun onTaskCompleteReportsUsableLocationSettings() {
    FlutterPluginHandler(status, 4).onTaskComplete(Tasks.forResult(SettingsResponse(SettingsResult(SettingsStates(false, true)))))
    FlutterPluginHandler(status, 4).onTaskComplete(Tasks.forResult(SettingsResponse(SettingsResult(null))))
    assertEquals(listOf(true, false), got)
  }

  @Test fun onTaskCompleteReportsFailureOrNoResponseAsDisabled() {
    FlutterPluginHandler(status, 4).onTaskComplete(Task<Any?>().apply { setException(Exception("offline")) })
    FlutterPluginHandler(status, 4).onTaskComplete(Tasks.forResult(null))
    assertEquals(listOf(ErrorCode.locationServicesDisabled, ErrorCode.locationServicesDisabled), got)
  }

  @Test fun sendRequestPostsGzipJsonAndReadsWait() {
    assertEquals(HttpResponse(200, null, 5000), send(url("/gzip")))
    assertEquals(HttpResponse(200, null, 6000), send(url("/plain")))
    assertEquals(listOf("{\"source\":\"s\",\"events\":[1,2]}"), got.distinct())
  }

  @Test fun sendRequestReturnsRedirect() {
    assertEquals(HttpResponse(302, URL("http://127.0.0.1/next"), 0), send(url("/moved")))
  }

  @Test fun sendRequestWithoutConnectionIs500() {
    val port = ServerSocket(0).use { it.localPort }
    assertEquals(HttpResponse(500, null, 0), send("http://127.0.0.1:$port/"))
  }

  @Test fun getValuePerformsScheduledWorkUnderGuard() {
    val store = SQLiteEventStore(object : Clock { override val time = 0L }, 0L)
    store.db.use { assertEquals(true, store.runCriticalSection(FlutterPluginHandler(ScheduledWork { it.inTransaction() }, 0))) }
  }
}
