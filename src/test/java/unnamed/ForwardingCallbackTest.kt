/*
 * Robolectric tests for ForwardingCallback, which is built from a target object and an integer
 * selector and implements many callback interfaces that pass their arguments on to that target.
 * Most tests collect results in out. The reply field appends every message the Flutter side would
 * receive. result() wraps that reply in a ReplyingResult, so a success arrives as a one-element
 * list and a failure as a code, message, details triple. send drives the onMessage path, where the
 * selector and the target together decide which handler gets the argument list.
 */
package unnamed

import android.app.Activity
import android.database.DatabaseUtils
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.FutureTask
import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ForwardingCallbackTest {
  /**
   * Every reply the code under test sends, in arrival order; the channel fakes in some tests
   * append here too, so indexes can mix both kinds of entry.
   */
  private val out = ArrayList<Any?>()
  private val reply = flutterchannel.BasicMessageChannel.Reply<Any?> { out.add(it) }
  /**
   * A new ReplyingResult per call with an empty wrap list: success(x) replies [x] and error(e)
   * replies the triple from Utils.wrapError, so each outcome lands in out as one list.
   */
  private fun result() = firebasecore.ReplyingResult(ArrayList(), reply)
  /**
   * What a success with a null value looks like in out.
   */
  private val none = listOf(null)

  private fun send(target: Any?, selector: Int, vararg args: Any?) = ForwardingCallback(target, selector).onMessage(arrayListOf(*args), reply)

  /**
   * An already finished task: an Exception argument fails it, and anything else, null included,
   * becomes its result.
   */
  private fun task(v: Any?) = tasks.TaskCompletionSource<Any?>().task.apply { if (v is Exception) setException(v) else setResult(v) }

  /**
   * First element of the nth reply: the value for a success, the error code for a failure.
   */
  private fun code(n: Int) = (out[n] as List<*>)[0]

  @Test fun futureOutcomeReachesResult() {
    ForwardingCallback(result(), 0).run(CompletableFuture.completedFuture(1))
    ForwardingCallback(result(), 0).run(CompletableFuture.failedFuture<Any>(Exception("boom")))
    // With the interrupt flag set, waiting on a FutureTask that never ran fails at once; the reply
    // carries code exception and a null message, and the flag must still be set afterwards.
    Thread.currentThread().interrupt()
    ForwardingCallback(result(), 0).run(FutureTask { 1 })
    assertTrue(Thread.interrupted())
    // A completed future replies [null], not its value 1.
    assertEquals(listOf(none, listOf("exception", "boom", null), listOf("exception", null, null)), out)
  }

  @Test fun cursorRowsRecordedAsDropped() {
    val store = persistence.SQLiteEventStore(object : persistence.Clock { override val time = 0L }, 0L)
    // Columns are count, then log source; rows for the same source add up, so a gets 3 + 2 = 5 and
    // b gets 4, each stored with reason 0.
    val cursor = MatrixCursor(arrayOf("n", "s")).apply { addRow(arrayOf(3, "a")); addRow(arrayOf(2, "a")); addRow(arrayOf(4, "b")) }
    cursor.use { ForwardingCallback(store, 0).apply(it) }
    store.db.use { assertEquals("a0=5,b0=4", DatabaseUtils.stringForQuery(it, "SELECT group_concat(log_source || reason || '=' || n) " +
      "FROM (SELECT log_source, reason, SUM(events_dropped_count) n FROM log_event_dropped GROUP BY 1, 2 ORDER BY 1)", null)) }
  }

  @Test fun listenerGetsValue() {
    val v = i1.i_2()
    ForwardingCallback(v, 0).invoke(i1.y_2.d_2 { out.add(it) })
    // The listener receives the callback's own target object.
    assertSame(v, out[0])
  }

  @Test fun messageGoesOutOnChannel() {
    ForwardingCallback(messagingplugin.MessagingPlugin(channels.MethodChannel({ _, m, _ -> out.add(m) }, "plugins.flutter.io/firebase_messaging")), 0)
      .onChanged(com.google.firebase.messaging.RemoteMessage("id", "s", mapOf("k" to "v")))
    // The MethodChannel here sends [method, arguments], so out[0] holds the method name and the
    // message as a map.
    assertEquals(listOf("Messaging#onMessage", mapOf("messageId" to "id", "from" to "s", "data" to mapOf("k" to "v"))), out[0])
  }

  @Test fun locationAsMap() {
    ForwardingCallback(result(), 0).onPositionChanged(Location("gps").apply { latitude = 1.5; longitude = 2.5; time = 7 })
    // A null location still succeeds, just with a null value.
    ForwardingCallback(result(), 0).onPositionChanged(null)
    val m = code(0) as Map<*, *>
    assertEquals(listOf(1.5, 2.5, 7L), listOf(m["latitude"], m["longitude"], m["timestamp"]))
    assertEquals(none, out[1])
  }

  @Test fun requestBuiltFromSource() {
    val source = app.dispatch.RequestSource(Uri.parse("http://h/x"), mapOf("a" to "b"), 9, 2)
    val spec = app.dispatch.RequestSpec()
    val cb = ForwardingCallback(source, 0)
    // This first call's result is discarded; in the compared call, 5 fills the second slot and the
    // source's 9 and 2 appear as 2, 9 plus a trailing 2.
    cb.createRequest(spec, 1)
    assertEquals(app.dispatch.Request(source.uri, 5, source.headers, 2, 9, spec, 2), cb.createRequest(spec, 5))
  }

  @Test fun snapshotAsPngOrFailure() {
    ForwardingCallback(result(), 0).onSnapshot(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888))
    ForwardingCallback(result(), 0).onSnapshot(null)
    val png = code(0) as ByteArray
    // Bytes 1 to 3 of any PNG file spell PNG, and decoding gives back the 3-pixel width.
    assertEquals("PNG", String(png, 1, 3))
    assertEquals(3, BitmapFactory.decodeByteArray(png, 0, png.size).width)
    assertEquals(listOf("Snapshot failure", "Unable to take snapshot", null), out[1])
  }

  @Test fun clusterTapSentAndReplyReachesResult() {
    val codec = mapview.Messages.PigeonCodec.INSTANCE
    // Fake messenger that records the channel and the decoded message, then answers with an
    // encoded error triple so the failure path of the reply runs.
    val api = mapview.Messages.MapsCallbackApi({ ch, m, cb -> out.add(ch); out.add(codec.decodeMessage(m)); cb!!(codec.encodeMessage(listOf("bad", "no", null))) }, "s")
    val marker = maps.Marker()
    val manager = clusterrender.ClusterRenderer(null).apply {
      clusterClickListener = mapview.ClusterManagersController(api)
      // Items at (1, 2) and (3, 4) give their mean (2, 3) as the cluster position and 1, 2, 3, 4
      // as its bounds, as asserted below.
      clusterMarkerCache.markerToItem[marker] = clustering.Cluster(listOf(mapview.MarkerBuilder("m1", "c", 1.0, 2.0), mapview.MarkerBuilder("m2", "c", 3.0, 4.0)))
    }
    // Returning false leaves the click unconsumed, so the map still runs its default marker
    // handling.
    assertFalse(ForwardingCallback(manager, 0).onMarkerClick(marker))
    assertEquals(listOf("dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.onClusterTap.s",
      listOf(mapview.Messages.PlatformCluster("c", listOf(2.0, 3.0), listOf(1.0, 2.0, 3.0, 4.0), listOf("m1", "m2")))), out)
    // The error reply is logged under the api's tag plus its suffix instead of being thrown.
    assertEquals("no", ShadowLog.getLogsForTag("MapsCallbackApi.s")[0].msg)
  }

  @Test fun taskOutcomeReachesResult() {
    ForwardingCallback(result(), 0).onComplete(task(4))
    ForwardingCallback(result(), 0).onComplete(task(common.FlutterError("c", "m", 1)))
    // Unlike the future path, a successful task passes its value 4 through; a FlutterError keeps
    // its own code, message and details.
    assertEquals(listOf(listOf(4), listOf("c", "m", 1)), out)
  }

  @Test fun toggleKeepsScreenOn() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    send(Wakelock(activity), 0, ToggleMessage(true))
    assertTrue(activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0)
    assertEquals(listOf(none), out)
  }

  @Test fun setIntCommits() {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("p", 0)
    // Selector 16 stores the value as a long; the null below fails with the exception's simple
    // class name as its code, and the Int 6 is widened to a long as well.
    send(sharedprefs.PrefsPlugin(prefs), 16, "k", 5L)
    send(sharedprefs.PrefsPlugin(prefs), 16, "k", null)
    assertEquals(5L, prefs.getLong("k", 0))
    assertEquals(listOf(true), out[0])
    assertEquals("NullPointerException", code(1))
    send(sharedprefs.PrefsPlugin(prefs), 16, "k", 6)
    assertEquals(6L, prefs.getLong("k", 0))
  }

  @Test fun instanceManagerCleared() {
    // Registering the manager with itself under id 1 fills its maps, so the clear has something to
    // remove.
    val m = webviewflutter.InstanceManager().apply { addDartCreatedInstance(this, 1L) }
    send(m, 18)
    assertTrue(m.identifiers.isEmpty() && m.weakInstances.isEmpty() && m.strongInstances.isEmpty() && m.weakReferencesToIdentifiers.isEmpty())
    assertEquals(listOf(none), out)
  }

  @Test fun customViewHidden() {
    send(webviewflutter.CustomViewCallbackApi(), 19, WebChromeClient.CustomViewCallback { out.add("hidden") })
    // The callback runs before the reply, so hidden comes first.
    assertEquals(listOf("hidden", none), out)
  }

  @Test fun assetNamesListed() {
    val assets = RuntimeEnvironment.getApplication().assets
    send(webviewflutter.AssetManagerApiImpl(), 20, webviewflutter.FlutterAssetManager(assets), "webkit")
    send(webviewflutter.AssetManagerApiImpl(), 20, webviewflutter.FlutterAssetManager(assets), "none")
    // Each reply is [names]: one asset under webkit, and an empty list for a folder with none.
    assertEquals(listOf(listOf(listOf("android-weberror.png")), listOf(listOf<String>())), out)
  }

  @Test fun authCancelled() {
    send(webviewflutter.HttpAuthHandlerApi(), 21, object : HttpAuthHandler() { override fun cancel() { out.add("cancel") } })
    assertEquals(listOf("cancel", none), out)
  }

  @Test fun permissionDenied() {
    send(webviewflutter.PermissionRequestApi(), 22, object : PermissionRequest() {
      override fun getOrigin() = Uri.EMPTY
      override fun getResources() = arrayOf<String>()
      override fun grant(resources: Array<String>) {}
      override fun deny() { out.add("deny") }
    })
    assertEquals(listOf("deny", none), out)
  }

  @Test fun chromeClientFlagSet() {
    val client = webview.WebChromeClientProxyApi.WebChromeClientImpl()
    send(webviewflutter.WebChromeClientApi(), 23, client, true)
    // With the flag set, the file chooser call reports itself handled even with null arguments.
    assertTrue(client.onShowFileChooser(null, null, null))
    assertEquals(listOf(none), out)
  }

  @Test fun overrideUrlLoadingFlagSet() {
    val api = webviewflutter.WebViewClientProxyApi(webviewflutter.ProxyRegistrar())
    val a = webviewflutter.WebViewClientProxyApi.WebViewClientCompatImpl()
    val b = webviewflutter.WebViewClientProxyApi.WebViewClientImpl()
    send(api, 99, a, true)
    send(api, 99, b, true)
    // A plain WebViewClient is neither implementation type, so it gets an IllegalStateException
    // reply, the third entry.
    send(api, 99, WebViewClient(), true)
    assertTrue(a.shouldOverrideUrlLoading(null, "u") && b.shouldOverrideUrlLoading(null, null as WebResourceRequest?))
    assertEquals(listOf(none, none), out.take(2))
    assertEquals("IllegalStateException", code(2))
  }

  @Test fun registrationResponses() {
    // Gives the value from then, or the IOException's message when it throws.
    fun outcome(v: Any?) = runCatching { ForwardingCallback(null, 0).then(task(v)) }.let { it.getOrNull() ?: (it.exceptionOrNull() as IOException).message }
    fun bundle(k: String, v: String) = Bundle().apply { putString(k, v) }
    // Registration id and unregistered values come back as they are, error RST becomes
    // INSTANCE_ID_RESET, other errors pass through, an empty or null bundle gives
    // SERVICE_NOT_AVAILABLE, and a failed task's IOException is rethrown.
    assertEquals(listOf("t", "u", "INSTANCE_ID_RESET", "X", "SERVICE_NOT_AVAILABLE", "SERVICE_NOT_AVAILABLE", "io"),
      listOf(outcome(bundle("registration_id", "t")), outcome(bundle("unregistered", "u")), outcome(bundle("error", "RST")),
        outcome(bundle("error", "X")), outcome(Bundle()), outcome(null), outcome(IOException("io"))))
  }

  @Test fun failedRefreshBacksOffAndReschedules() {
    var run: Runnable? = null
    val exec = object : ScheduledThreadPoolExecutor(1) {
      // Keeps the scheduled future but records its runnable, so the test can run a refresh at once
      // instead of waiting out the delay; each new schedule overwrites it.
      override fun <V> decorateTask(r: Runnable, t: RunnableScheduledFuture<V>) = t.also { run = r }
    }
    val refresher = appcheck.Refresher(exec) { task(Exception()) }
    // The first failure sets the delay to 30 seconds.
    ForwardingCallback(refresher, 0).onFailure(Exception())
    val seen = mutableListOf(refresher.delayAfterFailureSeconds)
    repeat(6) {
      val pending = refresher.refreshFuture!!
      // The fetch fails again, which schedules a new refresh and cancels the pending one.
      run!!.run()
      assertTrue(pending.isCancelled)
      seen.add(refresher.delayAfterFailureSeconds)
    }
    // Each failure doubles the delay from 30 up to 960, and further failures keep it at 960.
    assertEquals(listOf(30L, 60L, 120L, 240L, 480L, 960L, 960L), seen)
    // Drops the refreshes still scheduled with long delays.
    exec.shutdownNow()
  }
}
