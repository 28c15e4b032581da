/*
 * Robolectric tests for SwitchingCallback. Each test wraps one target object and a kind number,
 * calls a single callback method, and checks the effect on the target. Effects show up as replies
 * in a blocking queue, entries in a list, or rows in an SQLiteEventStore whose clock is fixed at
 * 50,000 ms. The send helper pushes a message through onMessage and then waits for the reply.
 * JUnit builds a new instance for each test, so the store, queue and lists start empty every time,
 * and the store's database is closed after each test.
 */
package app.dispatch

import analytics.AnalyticsListener
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.database.DatabaseUtils
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.view.View
import android.webkit.RoboCookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import appcheck.AppCheckImpl
import appcheck.RefreshManager
import appcheck.Refresher
import appcheck.SafetyNetAppCheckProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.messaging.FirebaseMessaging
import firebasecore.FirebaseApp
import firebasecore.ReplyingResult
import firestoreauth.FirebaseAppCheckTokenProvider
import firestorecore.CoreQuery
import firestorecore.ViewSnapshot
import gmsinternal.GoogleApiClient
import googlesignin.GoogleSignInPlugin.PendingOperation
import googlesignin.SignInPlugin
import imagepicker.ImagePickerDelegate
import imagepicker.ImagePickerPlugin
import imagepicker.PickerMessages
import inject.Provider
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import local.DocumentOverlayCache
import local.IndexBackfiller
import local.IndexManager
import local.LocalDocumentsView
import local.RemoteDocumentCache
import location.LocationHandler
import mediacommon.FlagSet
import mediacommon.MediaMetadata
import mediacommon.Player
import messaginginternal.TopicOperation
import model.AutoValue_FieldIndex_IndexOffset
import model.DocumentKey
import model.MutableDocument
import model.SnapshotVersion
import mutation.Overlay
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pathprovider.PathProviderPlugin
import persistence.Clock
import persistence.SQLiteEventStore
import persistence.SQLiteEventStore.Metadata
import persistence.TransportContext
import records.Record
import results.ResultQueue
import safetynet.AttestationResponse
import safetynet.SafetyNetClient
import scheduling.Uploader
import scheduling.WorkInitializer
import scheduling.WorkScheduler
import tasks.Task
import tasks.Tasks
import topics.TopicsSubscriber
import urllauncher.UrlLauncher
import webview.WebChromeClientProxyApi
import webview.WebViewPoint

@RunWith(RobolectricTestRunner::class)
class SwitchingCallbackTest {
  private val app = RuntimeEnvironment.getApplication()
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  /**
   * Collects every reply in arrival order, so a test can poll them one at a time.
   */
  private val replies = LinkedBlockingQueue<Any?>()
  private val reply = flutterchannel.BasicMessageChannel.Reply<Any?> { replies.put(it) }

  /**
   * Waits up to five seconds for the reply and returns null if none arrives, so a missing reply
   * fails the assertion instead of hanging.
   */
  private fun send(target: Any?, kind: Int, message: Any?): Any? {
    SwitchingCallback(target, kind).onMessage(message, reply)
    return replies.poll(5, TimeUnit.SECONDS)
  }

  /**
   * Puts the ReplyingResult in the second slot of the pending operation, which the disconnect
   * tests rely on.
   */
  private fun signIn() = SignInPlugin.Delegate().apply { pendingOperation = PendingOperation(null, ReplyingResult(ArrayList(), reply)) }

  /**
   * The clock passed here sets the 50,000 ms expected as the upload time after a metrics reset.
   * With 10,000 also passed in, events at 1,000 and 2,000 count as expired and one at 45,000 does
   * not.
   */
  private val store = SQLiteEventStore(object : Clock { override val time = 50_000L }, 10_000L)
  private val got = ArrayList<Any?>()

  /**
   * Records each callback as a string or a list, so the assertions check both the order of calls
   * and their arguments.
   */
  private val listener = object : Player.Listener {
    override fun onLoadingChanged(isLoading: Boolean) { got += "loading $isLoading" }
    override fun onIsLoadingChanged(isLoading: Boolean) { got += "isLoading $isLoading" }
    // Stores the player together with whether flag 7 and flag 4 are present in the events.
    override fun onEvents(player: Player, events: Player.Events) { got.add(listOf(player, events.contains(7), events.contains(4))) }
    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) { got += mediaMetadata }
  }

  @After fun close() = store.db.close()

  /**
   * Values are positional, so they must follow the column order of the events table.
   */
  private fun event(backend: String, source: String, time: Long) =
    store.db.execSQL("INSERT INTO events VALUES(?,?,?)", arrayOf<Any>(backend, source, time))

  /**
   * Runs a query whose result is a single number, such as a count or one stored field.
   */
  private fun query(sql: String, vararg args: String) = DatabaseUtils.longForQuery(store.db, sql, args)

  /**
   * Checks that a reset emptied the dropped-event table and stamped the upload time with the fixed
   * clock value.
   */
  private fun assertMetricsReset() {
    assertEquals(0L, query("SELECT COUNT(*) FROM log_event_dropped"))
    assertEquals(50_000L, query("SELECT last_metrics_upload_ms FROM global_log_event_state"))
  }

  @Test fun resizesPickedImage() {
    val file = File(app.cacheDir, "a.png")
    // Writes a real 200 by 100 PNG so the resize has actual pixels to scale.
    file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val delegate = ImagePickerDelegate(activity)
    // Asks for a maximum width of 50.0 and quality 90, with the reply routed to the shared queue.
    delegate.setPendingCall(PickerMessages.MediaOptions(50.0, null, 90), null, ReplyingResult(ArrayList(), reply))
    SwitchingCallback(delegate, 0).onPathReady(file.path)
    // The reply is a list whose first element is the list of result paths.
    val path = ((replies.poll() as List<*>)[0] as List<*>)[0] as String
    // The source image is deleted once the scaled copy exists.
    assertFalse(file.exists())
    // 200 by 100 scaled to a maximum width of 50 gives a width of 50.
    assertEquals(50, BitmapFactory.decodeFile(path).width)
  }

  @Test fun handsRecordToReceiver() {
    val record = Record()
    // The record goes straight to the receiver, unchanged and only once.
    SwitchingCallback(ResultQueue.Receiver { got += it }, 0).accept(record)
    assertEquals(listOf(record), got)
  }

  @Test fun resetsClientMetrics() {
    // Seeds one dropped-event row so the reset has something to clear.
    store.db.execSQL("INSERT INTO log_event_dropped VALUES(?, ?, ?)", arrayOf("s", 1, 3))
    SwitchingCallback(store, 9).apply(store.db)
    assertMetricsReset()
  }

  @Test fun groupsMetadataRowsById() {
    val index = HashMap<Long, MutableSet<Metadata>>()
    // Rows with the same id must merge into one set: id 1 has two rows and gets two entries, and
    // id 2 gets one.
    MatrixCursor(arrayOf("id", "key", "value")).use { cursor ->
      listOf(arrayOf<Any>(1L, "a", "x"), arrayOf<Any>(1L, "b", "y"), arrayOf<Any>(2L, "a", "x")).forEach(cursor::addRow)
      SwitchingCallback(index, 0).apply(cursor)
    }
    assertEquals(mapOf(1L to setOf(Metadata("a", "x"), Metadata("b", "y")), 2L to setOf(Metadata("a", "x"))), index)
  }

  @Test fun reportsLoading() {
    // A true loading state with kind 1 fires the older and the newer loading callback, in that
    // order.
    SwitchingCallback(PlaybackInfo(true), 1).invoke(listener)
    assertEquals(listOf("loading true", "isLoading true"), got)
  }

  @Test fun reportsMediaMetadataOfOwningPlayer() {
    val player = ExoPlayerImpl(MediaMetadata())
    // Kind 2 reaches the owning player through the listener's outer reference and reports that
    // player's metadata.
    SwitchingCallback(ExoPlayerImpl.ComponentListener(player), 2).invoke(listener)
    assertEquals(listOf(player.mediaMetadata), got)
  }

  @Test fun reportsEventTimeToAnalytics() {
    val eventTime = AnalyticsListener.EventTime()
    // The event time object itself is handed to the analytics listener.
    SwitchingCallback(eventTime, 0).invoke(AnalyticsListener { got += it })
    assertEquals(listOf(eventTime), got)
  }

  @Test fun sendsEvents() {
    val player = ExoPlayerImpl(MediaMetadata())
    // The flag set holds 3 and 7, so the listener sees true for 7 and false for 4. The player
    // argument is the wrapping player, which is the player itself.
    SwitchingCallback(player, 0).invoke(listener, FlagSet(3, 7))
    assertEquals(listOf(listOf(player.wrappingPlayer, true, false)), got)
  }

  @Test fun forwardsLocation() {
    val location = Location("gps")
    // Kind 5 passes the location through to the handler unchanged.
    SwitchingCallback(LocationHandler { got += it }, 5).onSuccess(location)
    assertEquals(listOf(location), got)
  }

  @Test fun syncsTopicsWhenAutoInitIsOn() {
    val subscriber = TopicsSubscriber()
    val task = subscriber.enqueueOperation(TopicOperation("S", "news"))
    val messaging = FirebaseMessaging(RuntimeEnvironment.getApplication(), false, false)
    // With auto-init off the queued topic operation stays pending.
    SwitchingCallback(messaging, 0).onSuccess(subscriber)
    assertFalse(task.isComplete)
    messaging.autoInit = true
    // After auto-init is turned on, the same call runs the queue, completes the task and
    // subscribes to "news".
    SwitchingCallback(messaging, 0).onSuccess(subscriber)
    assertTrue(task.isComplete)
    assertEquals(setOf("news"), subscriber.topics)
  }

  @Test fun cleansUpExpiredEvents() {
    // Two old events for source s and one recent event for source t.
    event("a", "s", 1_000L)
    event("a", "s", 2_000L)
    event("b", "t", 45_000L)
    // Kind 6 run in the store's critical section returns 2, the number of expired rows deleted.
    assertEquals(2, store.runCriticalSection(SwitchingCallback(store, 6)))
    assertEquals(1L, query("SELECT COUNT(*) FROM events"))
    // The two deleted rows are counted as dropped under their source s.
    assertEquals(2L, query("SELECT events_dropped_count FROM log_event_dropped WHERE log_source = ?", "s"))
  }

  @Test fun resetsUploaderClientMetrics() {
    store.db.execSQL("INSERT INTO log_event_dropped VALUES(?, ?, ?)", arrayOf("s", 1, 3))
    // Kind 7 through an uploader must give the same metrics reset as calling the store directly.
    SwitchingCallback(Uploader(store), 7).execute()
    assertMetricsReset()
  }

  @Test fun schedulesActiveContexts() {
    // Three events over backends a, a and b.
    event("a", "s", 1L)
    event("a", "s", 2L)
    event("b", "s", 3L)
    val scheduler = WorkScheduler()
    SwitchingCallback(WorkInitializer(store, scheduler), 0).execute()
    // Duplicate backends collapse, so each context is scheduled once, paired with 1.
    assertEquals(setOf(TransportContext("a") to 1, TransportContext("b") to 1), scheduler.scheduled.toSet())
  }

  @Test fun registersTokenListener() {
    val impl = AppCheckImpl(RuntimeEnvironment.getApplication().getSharedPreferences("a", 0), {},
      RefreshManager(Refresher(Executors.newSingleThreadScheduledExecutor()) { Tasks.forResult(null) }, false))
    val provider = FirebaseAppCheckTokenProvider()
    // A provider that yields an instance is kept, and the provider's token listener is registered
    // on it.
    SwitchingCallback(provider, 0).handle(Provider { impl })
    assertSame(impl, provider.internalAppCheckTokenProvider)
    assertEquals(listOf(provider.tokenListener), impl.tokenListeners)
    // A provider that yields null clears the stored instance.
    SwitchingCallback(provider, 0).handle(Provider { null })
    assertNull(provider.internalAppCheckTokenProvider)
  }

  @Test fun backfillsIndexWithinBudget() {
    val remote = RemoteDocumentCache()
    val overlays = DocumentOverlayCache()
    // Three collection groups to backfill, in order a, b, c.
    val indexManager = IndexManager().apply { groups += listOf("a", "b", "c") }
    // Four documents, each with a read time equal to its version: a/1 at 1, a/2 at 2, b/1 at 3 and
    // c/1 at 4.
    for ((path, time) in listOf("a/1" to 1L, "a/2" to 2L, "b/1" to 3L, "c/1" to 4L))
      remote.documents[DocumentKey(path)] = MutableDocument(DocumentKey(path), SnapshotVersion(time), SnapshotVersion(time), mapOf("n" to time))
    // The overlay on a/2 carries 4 and adds field x on top of the remote data.
    overlays.overlays[DocumentKey("a/2")] = Overlay(4, DocumentKey("a/2"), mapOf("x" to 1L))
    val view = LocalDocumentsView(remote, overlays)
    // A budget of 3 indexes exactly three documents and returns 3.
    assertEquals(3, SwitchingCallback(IndexBackfiller({ indexManager }, { view }, 3), 0).get())
    // The indexed entry merges the remote field n with the overlay field x.
    assertEquals(mapOf("n" to 2L, "x" to 1L), indexManager.entries[DocumentKey("a/2")])
    // Group a's offset records the last document's version 2, its key and the overlay's 4.
    assertEquals(AutoValue_FieldIndex_IndexOffset(SnapshotVersion(2), DocumentKey("a/2"), 4), indexManager.offsets["a"])
    // c/1 is beyond the budget and is not indexed.
    assertEquals(setOf(DocumentKey("a/1"), DocumentKey("a/2"), DocumentKey("b/1")), indexManager.entries.keys)
    // c was not processed, so it is the next group to update.
    assertEquals("c", indexManager.getNextCollectionGroupToUpdate())
  }

  @Test fun disconnects() {
    val delegate = signIn()
    // A successful task replies with a list holding null and clears the pending operation.
    SwitchingCallback(delegate, 0).onComplete(Tasks.forResult(null))
    assertEquals(listOf(null), replies.poll())
    assertNull(delegate.pendingOperation)
  }

  @Test fun disconnectFails() {
    // A failed task replies with a list of three: an error code, a message and null details.
    SwitchingCallback(signIn(), 0).onComplete(Task<Any?>().apply { setException(Exception()) })
    assertEquals(listOf("status", "Failed to disconnect.", null), replies.poll())
  }

  @Test fun setsAppFlag() {
    FirebaseApp.apps["flags"] = FirebaseApp("flags", null)
    // Kind 17 takes an app name and a flag, sets the app's data collection, and replies with a
    // list holding null.
    assertEquals(listOf(null), send(null, 17, arrayListOf("flags", false)))
    assertEquals(false, FirebaseApp.apps["flags"]!!.dataCollectionEnabled)
  }

  @Test fun retrievesLostResult() {
    val delegate = ImagePickerDelegate(activity)
    delegate.finishWithSuccess("lost.jpg")
    // Kind 20 replies with the delegate's earlier result, wrapped as a list of paths inside the
    // reply list.
    assertEquals(listOf(listOf("lost.jpg")), send(ImagePickerPlugin(delegate), 20, null))
  }

  @Test fun externalFilesDir() {
    val plugin = PathProviderPlugin().apply { context = app }
    // Kind 21 replies with the external files directory path for a null type.
    assertEquals(listOf(app.getExternalFilesDir(null)!!.absolutePath), send(plugin, 21, null))
  }

  @Test fun wrapsError() {
    // Without a context the call throws, and the reply's first element is the exception's simple
    // class name.
    assertEquals("UninitializedPropertyAccessException", (send(PathProviderPlugin(), 21, null) as List<*>)[0])
  }

  @Test fun customTabs() {
    val packages = shadowOf(app.packageManager)
    val browser = ComponentName("b", "b.Browser")
    packages.addActivityIfNotPresent(browser)
    packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http") })
    // A browser that only handles http views gives false.
    assertEquals(listOf(false), send(UrlLauncher(app), 22, null))
    val tabs = ComponentName("b", "b.Tabs")
    packages.addServiceIfNotPresent(tabs)
    packages.addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))
    // Once a service handles the custom tabs action the same query gives true.
    assertEquals(listOf(true), send(UrlLauncher(app), 22, null))
  }

  @Test fun acceptsThirdPartyCookies() {
    val accepted = ArrayList<Any>()
    val cookies = object : RoboCookieManager() {
      override fun setAcceptThirdPartyCookies(webView: WebView, accept: Boolean) { accepted.add(webView to accept) }
    }
    val view = WebView(activity)
    // Kind 23 takes the cookie manager, the web view and the flag from the message list, in that
    // order.
    assertEquals(listOf(null), send(null, 23, listOf(cookies, view, true)))
    assertEquals(listOf(view to true), accepted)
  }

  @Test fun scrollPosition() {
    val view = View(app).apply { scrollTo(3, 4) }
    // Kind 24 replies with the view's scroll offset as a point.
    assertEquals(listOf(WebViewPoint(3, 4)), send(null, 24, listOf(view)))
  }

  @Test fun setsChromeClientReturn() {
    val client = WebChromeClientProxyApi.WebChromeClientImpl()
    // Kind 25 stores the value that the client's file chooser callback later returns.
    assertEquals(listOf(null), send(null, 25, listOf(client, true)))
    assertTrue(client.onShowFileChooser(null, null, null))
  }

  @Test fun deletesWebStorage() {
    var deleted = false
    val storage = object : WebStorage() { override fun deleteAllData() { deleted = true } }
    // Kind 26 clears all web storage and replies with a list holding null.
    assertEquals(listOf(null), send(null, 26, listOf(storage)))
    assertTrue(deleted)
  }

  @Test fun wrapsViewSnapshot() {
    val firestore = FirebaseFirestore()
    val view = ViewSnapshot(CoreQuery("rooms"))
    // The view snapshot is wrapped without copying, so the snapshot, its query and the firestore
    // are the same objects.
    val snapshot = SwitchingCallback(Query(view.query, firestore), 0).then(Tasks.forResult<Any?>(view)) as QuerySnapshot
    assertSame(view, snapshot.snapshot)
    assertSame(view.query, snapshot.query.query)
    assertSame(firestore, snapshot.firestore)
  }

  @Test fun attestsWithApiKey() {
    // Runs attestation on an executor that calls the task inline and returns the JWS result for
    // the given key.
    fun attest(key: String) = (SwitchingCallback(SafetyNetAppCheckProvider(key), 0)
      .then(SafetyNetClient(GoogleApiClient { it.run() })).result as AttestationResponse).result!!.jwsResult
    // The result depends only on the key: equal keys give equal results and different keys give
    // different ones.
    assertEquals(attest("key"), attest("key"))
    assertNotEquals(attest("key"), attest("other"))
  }
}
