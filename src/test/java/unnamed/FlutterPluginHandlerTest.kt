/*
 * Robolectric tests for FlutterPluginHandler. Each test builds the handler around one target and a
 * kind number, calls a single callback method, and checks the target's reaction. Channel replies
 * go to a blocking queue, and callbacks go to plain lists. A loopback HTTP server is started
 * lazily for the backend tests and stopped after a test only if it was started. Helpers build
 * documents, failed tasks and encoded event batches so each test wires only what its kind needs.
 */
package unnamed

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.provider.MediaStore
import android.view.WindowManager
import android.webkit.CookieManager
import appcheck.AppCheckImpl
import appcheck.AppCheckListener
import appcheck.DefaultToken
import appcheck.RefreshManager
import appcheck.Refresher
import appcheckapi.AppCheckToken
import authcredentials.AuthCredentialsProvider
import authprovider.AuthProvider
import cct.CctBackend
import cct.CctBackend.HttpResponse
import channels.BasicMessageChannel
import channels.EventChannel
import channels.Messenger
import channels.MethodChannel
import cloudmessaging.CloudMessage
import clustering.ClusterItem
import clusterrender.ClusterRenderer
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import com.sun.net.httpserver.HttpServer
import dynamiclinks.DynamicLinksPlugin
import encoders.ObjectEncoder
import firebasecore.CoreMessages
import firebasecore.CorePlugin
import firebasecore.FirebaseApp
import firebasecore.ReplyingResult
import firestoreauth.FirebaseAppCheckTokenProvider
import firestorecore.CoreQuery
import firestorecore.CoreTransaction
import firestoreutil.Listener
import geoerrors.ErrorCode
import geolocation.ServiceStatusListener
import googlesignin.GoogleSignInPlugin.PendingOperation
import googlesignin.SignInPlugin
import hostapi.HostPlugin
import imagepicker.ImagePickerDelegate
import imagepicker.PickerMessages
import imagepicker.PickerPlugin
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jsonencoding.JsonDataEncoder
import linkdata.PendingLinkData
import locationsettings.SettingsResponse
import locationsettings.SettingsResult
import locationsettings.SettingsStates
import media.Player
import messaginginternal.BoundServiceConnection
import messaginginternal.NotificationAnalytics
import messaginginternal.TopicsSubscriber
import messagingplugin.MessagingPlugin
import model.DocumentKey
import model.MutableDocument
import model.SnapshotVersion
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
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
import playback.PlayerImpl
import scheduling.ScheduledWork
import sharedprefs.PrefsPlugin
import tasks.CompleteListener
import tasks.Task
import tasks.TaskCompletionSource
import tasks.Tasks
import webviewflutter.AssetManagerApiImpl
import webviewflutter.CookieManagerApiBase
import webviewflutter.FlutterAssetManager
import webviewflutter.ProxyRegistrar

@RunWith(RobolectricTestRunner::class)
class FlutterPluginHandlerTest {
  private val app = RuntimeEnvironment.getApplication()
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val replies = LinkedBlockingQueue<Any?>()
  private val reply = BasicMessageChannel.Reply { replies.put(it) }
  private val prefs = app.getSharedPreferences("p", 0)

  /**
   * Pushes a message through onMethodCall and waits up to five seconds for the reply, returning
   * null on timeout.
   */
  private fun send(target: Any?, kind: Int, message: Any?): Any? {
    FlutterPluginHandler(target, kind).onMethodCall(message, reply)
    return replies.poll(5, TimeUnit.SECONDS)
  }

  /**
   * A gallery request with a null second entry and options that allow neither multiple images nor
   * a limit.
   */
  private val gallery = arrayListOf(PickerMessages.SourceSpec(PickerMessages.SourceType.GALLERY, null), null,
    PickerMessages.GeneralOptions(false, false, null))

  /**
   * The event batch that the encoder turns into a JSON object with fields source and events.
   */
  private class Batch(val source: String, val events: List<Long>)

  private val got = ArrayList<Any?>()

  /**
   * Records the boolean of a service result or the error code of a failure, in call order.
   */
  private val status = object : ServiceStatusListener {
    override fun onServiceResult(enabled: Boolean) { got += enabled }
    override fun onServiceError(errorCode: ErrorCode) { got += errorCode }
  }

  /**
   * Binds port 0 on loopback, so the system picks a free port.
   */
  private val started = lazy { HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      got += GZIPInputStream(exchange.requestBody).reader().readText()
      // The response depends on the path: /moved redirects, /gzip sends a gzipped body, and any
      // other path sends a plain body.
      val path = exchange.requestURI.path
      if (path == "/moved") {
        exchange.responseHeaders.add("Location", "http://127.0.0.1/next")
        // A length of -1 sends the 302 with no body.
        exchange.sendResponseHeaders(302, -1)
      } else {
        val gzip = path == "/gzip"
        if (gzip) exchange.responseHeaders.add("Content-Encoding", "gzip")
        // A length of 0 means the body is streamed with no declared length.
        exchange.sendResponseHeaders(200, 0)
        (if (gzip) GZIPOutputStream(exchange.responseBody) else exchange.responseBody)
          .use { it.write("{\"nextRequestWaitMillis\":\"${path.length}000\"}".toByteArray()) }
      }
      // The wait value is the path length followed by three zeros: "/gzip" has 5 characters and
      // gives 5000, and "/plain" gives 6000.
      exchange.close()
    }
    start()
  } }
  private val server by started

  /**
   * Stops the server only if a test used it, so other tests never start one.
   */
  @After fun stop() { if (started.isInitialized()) server.stop(0) }

  /**
   * Encodes only Batch objects and posts batch s with events 1 and 2 to the given URL with key
   * "key".
   */
  private fun send(url: String): Any {
    val encoders = mapOf<Class<*>, ObjectEncoder>(Batch::class.java to ObjectEncoder { value, context ->
      context.add("source", (value as Batch).source).add("events", value.events)
    })
    val backend = CctBackend(JsonDataEncoder(JsonDataEncoder.Config(encoders, emptyMap(), true)), 5000)
    return FlutterPluginHandler(backend, 0).sendRequest(CctBackend.HttpRequest(URL(url), "key", Batch("s", listOf(1, 2))))
  }

  /**
   * Reads the port only after the server starts, because the port is chosen at bind time.
   */
  private fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

  private val sent = ArrayList<Any?>()
  /**
   * Records every message sent on channel c, so tests can check what was sent to Dart.
   */
  private val channel = MethodChannel(Messenger { _, message, _ -> sent.add(message) }, "c")
  private val firestore = FirebaseFirestore()
  private val reference = DocumentReference(firestore)

  /**
   * Null data stands for a missing document at that version.
   */
  private fun doc(path: String, version: Long, data: Map<String, Any?>?) =
    MutableDocument(DocumentKey(path), SnapshotVersion(version), SnapshotVersion(version), data)

  /**
   * A task already failed with an IOException, for the rethrow and copy tests.
   */
  private fun failed() = Task<Any?>().apply { setException(IOException()) }

  @Test fun givesListenerPlayerState() {
    val player = PlayerImpl()
    player.state = Player.State.READY
    // The listener receives the player's current state.
    FlutterPluginHandler(player, 0).invoke(Player.Listener { got += it })
    assertEquals(listOf(Player.State.READY), got)
  }

  @Test fun givesItemOfMarker() {
    val item = object : ClusterItem {}
    val renderer = ClusterRenderer { got += it }
    // The marker made by rendering the item maps back to that same item.
    FlutterPluginHandler(renderer, 0).onResult(renderer.render(item))
    assertEquals(listOf(item), got)
  }

  @Test fun logsNotificationOpen() {
    val app = RuntimeEnvironment.getApplication()
    val handler = FlutterPluginHandler(FirebaseMessaging(app, false, true), 14)
    // A null event is ignored, and only the message with an id is counted as an open.
    handler.onEvent(null)
    handler.onEvent(CloudMessage(Intent().putExtra("google.message_id", "m1")))
    assertEquals(listOf("m1"), NotificationAnalytics.opens)
    // Handling the event also sets the notification delegate to the given package.
    assertEquals("com.google.android.gms", app.getSystemService(NotificationManager::class.java)!!.notificationDelegate)
  }

  @Test fun sendsOrCachesLink() {
    val plugin = DynamicLinksPlugin(null)
    // With no channel yet, the link is cached as a map.
    FlutterPluginHandler(plugin, 0).onEvent(PendingLinkData("https://l/1", 2, 5))
    assertEquals("https://l/1", plugin.cachedLink!!["url"])
    plugin.channel = channel
    // Once a channel is set, an event with a null URL sends nothing.
    FlutterPluginHandler(plugin, 0).onEvent(PendingLinkData(null, 0, 0))
    FlutterPluginHandler(plugin, 0).onEvent(PendingLinkData("https://l/2", 2, 5))
    // Only the second link was sent, as method onLinkSuccess with its URL in the payload.
    val (method, link) = sent.single() as List<*>
    assertEquals("FirebaseDynamicLink#onLinkSuccess", method)
    assertEquals("https://l/2", (link as Map<*, *>)["url"])
  }

  @Test fun sendsCodeAndDescription() {
    // The sink gets the error's code string, its description and null details.
    FlutterPluginHandler(EventChannel.EventSink { code, message, details -> got.add(listOf(code, message, details)) }, 0)
      .onError(ErrorCode.locationServicesDisabled)
    assertEquals(listOf(listOf("LOCATION_SERVICES_DISABLED", "Location services are disabled.", null)), got)
  }

  @Test fun sendsRefreshedToken() {
    // The refreshed token is sent as the onTokenRefresh method with the token as its argument.
    FlutterPluginHandler(MessagingPlugin(channel), 0).onTokenRefresh("t1")
    assertEquals(listOf(listOf("Messaging#onTokenRefresh", "t1")), sent)
  }

  @Test fun takesAuthProvider() {
    val credentials = AuthCredentialsProvider(AuthProvider(null))
    val users = ArrayList<String?>()
    credentials.changeListener = Listener { users.add(it) }
    val auth = AuthProvider("u1")
    // Taking the provider reports its user once, bumps the token counter to 1 and registers the
    // token listener.
    FlutterPluginHandler(credentials, 0).onInstanceAvailable { auth }
    assertEquals(listOf("u1"), users)
    assertEquals(1, credentials.tokenCounter)
    assertEquals(listOf(credentials.tokenListener), auth.tokenListeners)
  }

  @Test fun reportsUsableLocationSettings() {
    // Kind 4 reports true for states whose second flag is true.
    FlutterPluginHandler(status, 4).onTaskComplete(Tasks.forResult(SettingsResponse(SettingsResult(SettingsStates(false, true)))))
    // A response with no states reports false.
    FlutterPluginHandler(status, 4).onTaskComplete(Tasks.forResult(SettingsResponse(SettingsResult(null))))
    assertEquals(listOf(true, false), got)
  }

  @Test fun reportsFailureOrNoResponseAsDisabled() {
    // A failed task and a null response both report the disabled error, not a boolean.
    FlutterPluginHandler(status, 4).onTaskComplete(Task<Any?>().apply { setException(Exception("offline")) })
    FlutterPluginHandler(status, 4).onTaskComplete(Tasks.forResult(null))
    assertEquals(listOf(ErrorCode.locationServicesDisabled, ErrorCode.locationServicesDisabled), got)
  }

  @Test fun finishesBindRequest() {
    val request = BoundServiceConnection.BindRequest()
    // Kind 16 completes the bind request's own task.
    FlutterPluginHandler(request, 16).onTaskComplete(Tasks.forResult(null))
    assertTrue(request.task.isComplete)
  }

  @Test fun handlesSignInResult() {
    // Sign-in puts the ReplyingResult in the first slot of the pending operation.
    val delegate = SignInPlugin.Delegate().apply { pendingOperation = PendingOperation(ReplyingResult(ArrayList(), reply), null) }
    // Kind 99 replies with the account string and clears the pending operation.
    FlutterPluginHandler(delegate, 99).onTaskComplete(Tasks.forResult("a@b.c"))
    assertEquals(listOf("a@b.c"), replies.poll())
    assertNull(delegate.pendingOperation)
  }

  @Test fun wakelockEnabled() {
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // With the flag already set, kind 0 reads it through Wakelock.isEnabled and replies with true.
    assertEquals(listOf(true), send(Wakelock(activity), 0, null))
  }

  @Test fun initializesApp() {
    val options = CoreMessages.OptionsMessage("key", "id", null)
    // Kind 18 creates the app from the name and options and registers it under that name.
    val app = (send(CorePlugin(), 18, arrayListOf("core", options)) as List<*>)[0] as FirebaseApp
    assertSame(options, app.options)
    assertSame(app, FirebaseApp.apps["core"])
  }

  @Test fun fetchesToken() {
    // The token is the name-based UUID of the account string's bytes, so equal accounts give equal
    // tokens.
    assertEquals(listOf(UUID.nameUUIDFromBytes("a@b.c".toByteArray()).toString()),
      send(SignInPlugin.Delegate(), 22, arrayListOf("a@b.c", false)))
  }

  @Test fun picksMultiple() {
    // Allowing multiple images with a limit of 5 starts the pick-images action with that maximum
    // and request code 2346.
    FlutterPluginHandler(PickerPlugin(ImagePickerDelegate(activity)), 23).onMethodCall(arrayListOf(
      null, null, PickerMessages.GeneralOptions(true, true, 5)), reply)
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.action)
    assertEquals(5, started.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
    assertEquals(2346, started.requestCode)
  }

  @Test fun onePendingCall() {
    val plugin = PickerPlugin(ImagePickerDelegate(activity))
    // The first gallery call starts a get-content activity with request code 2342 and stays
    // pending.
    FlutterPluginHandler(plugin, 23).onMethodCall(gallery, reply)
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT to 2342, started.intent.action to started.requestCode)
    // A second call while one is pending replies with an already_active error.
    assertEquals("already_active", (send(plugin, 23, gallery) as List<*>)[0])
  }

  @Test fun noActivity() {
    // A plugin with no activity replies with a no_activity error.
    assertEquals("no_activity", (send(PickerPlugin(null), 23, gallery) as List<*>)[0])
  }

  @Test fun pathDirectory() {
    val plugin = PathProviderPlugin().apply { context = app }
    // Kind 24 replies with the path of the app's private directory named flutter.
    assertEquals(listOf(app.getDir("flutter", 0).path), send(plugin, 24, null))
  }

  @Test fun setsDouble() {
    // The double is stored as a string: a fixed prefix followed by "1.5".
    assertEquals(listOf(true), send(PrefsPlugin(prefs), 25, arrayListOf("k", 1.5)))
    assertEquals("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu1.5", prefs.getString("k", null))
  }

  @Test fun nullValue() {
    // A null value throws, and the reply carries the exception's class name.
    assertEquals("NullPointerException", (send(PrefsPlugin(prefs), 25, arrayListOf("k", null)) as List<*>)[0])
  }

  @Test fun hostHandles() {
    val plugin = HostPlugin().apply { values["k"] = 3 }
    // Kind 26 looks up the key in the plugin's values and replies with the result.
    assertEquals(listOf(3), send(plugin, 26, arrayListOf("k")))
  }

  @Test fun holdsCookieManager() {
    val registrar = ProxyRegistrar()
    // The identifier may come as a Long or an Int, and both are stored under a Long key that holds
    // the cookie manager singleton.
    assertEquals(listOf(null), send(CookieManagerApiBase(registrar), 28, listOf(7L)))
    assertSame(CookieManager.getInstance(), registrar.instanceManager.strongInstances[7L])
    assertEquals(listOf(null), send(CookieManagerApiBase(registrar), 28, listOf(8)))
    assertSame(CookieManager.getInstance(), registrar.instanceManager.strongInstances[8L])
  }

  @Test fun assetPath() {
    // The asset path is the asset name prefixed with flutter_assets/.
    assertEquals(listOf("flutter_assets/a.png"), send(AssetManagerApiImpl(), 99, listOf(FlutterAssetManager(app.assets), "a.png")))
  }

  @Test fun makesQuery() {
    val core = CoreQuery("rooms")
    // Kind 9 wraps the core query in a Query bound to the same firestore.
    val query = FlutterPluginHandler(firestore, 9).then(Tasks.forResult<Any?>(core)) as Query
    assertSame(core, query.query)
    assertSame(firestore, query.firestore)
    // A null task result gives a null query.
    assertNull(FlutterPluginHandler(firestore, 9).then(Tasks.forResult<Any?>(null)))
  }

  @Test fun looksUpDocument() {
    val found = doc("r/a", 3, mapOf())
    // Kind 10 expects exactly one document and wraps a found document unchanged.
    assertSame(found, (FlutterPluginHandler(reference, 10).then(Tasks.forResult<Any?>(listOf(found))) as DocumentSnapshot).document)
    // A document with null data gives a snapshot with the key but no document.
    val missing = FlutterPluginHandler(reference, 10).then(Tasks.forResult<Any?>(listOf(doc("r/b", 3, null)))) as DocumentSnapshot
    assertEquals(DocumentKey("r/b"), missing.key)
    assertNull(missing.document)
  }

  @Test fun failedTaskRethrows() {
    // A failed task rethrows its own exception instead of wrapping it.
    assertThrows(IOException::class.java) { FlutterPluginHandler(reference, 10).then(failed()) }
  }

  @Test fun rejectsNonSingleList() {
    // An empty result list fails the one-document check with AssertionError.
    assertThrows(AssertionError::class.java) { FlutterPluginHandler(reference, 10).then(Tasks.forResult<Any?>(listOf<Any>())) }
  }

  @Test fun recordsReadVersions() {
    val transaction = CoreTransaction()
    val task = Tasks.forResult<Any?>(listOf(doc("r/a", 1, mapOf()), doc("r/b", 2, null)))
    // Kind 12 records read versions and returns the input task unchanged, and reading the same
    // versions twice is accepted.
    assertSame(task, FlutterPluginHandler(transaction, 12).then(task))
    assertSame(task, FlutterPluginHandler(transaction, 12).then(task))
    // A missing document is recorded with version NONE.
    assertEquals(mapOf(DocumentKey("r/a") to SnapshotVersion(1), DocumentKey("r/b") to SnapshotVersion.NONE), transaction.readVersions)
  }

  @Test fun changedVersionAborts() {
    val transaction = CoreTransaction()
    FlutterPluginHandler(transaction, 12).then(Tasks.forResult<Any?>(listOf(doc("r/a", 1, mapOf()))))
    val error = assertThrows(FirebaseFirestoreException::class.java) {
      // Reading r/a again at version 2 after version 1 aborts the transaction.
      FlutterPluginHandler(transaction, 12).then(Tasks.forResult<Any?>(listOf(doc("r/a", 2, mapOf()))))
    }
    assertEquals(FirebaseFirestoreException.Code.ABORTED, error.code)
  }

  @Test fun copiesResult() {
    val source = TaskCompletionSource<Any?>()
    var seen: Any? = null
    source.task.addOnCompleteListener(CompleteListener { seen = it.result })
    // The task's result is copied into the completion source, whose listener sees "r".
    FlutterPluginHandler(source, 0).then(Tasks.forResult<Any?>("r"))
    assertEquals("r", seen)
  }

  @Test fun copiesFailure() {
    val source = TaskCompletionSource<Any?>()
    val task = failed()
    FlutterPluginHandler(source, 0).then(task)
    // A failure passes the very same exception object to the completion source.
    assertSame(task.exception, source.task.exception)
  }

  @Test fun postsGzipJsonAndReadsWait() {
    // Each response's wait comes from the path length, 5000 for /gzip and 6000 for /plain, and
    // both have no redirect.
    assertEquals(HttpResponse(200, null, 5000), send(url("/gzip")))
    assertEquals(HttpResponse(200, null, 6000), send(url("/plain")))
    // Both posts sent the same JSON, so the distinct bodies reduce to one.
    assertEquals(listOf("{\"source\":\"s\",\"events\":[1,2]}"), got.distinct())
  }

  @Test fun returnsRedirect() {
    // A redirect returns 302 with the Location URL and a wait of 0.
    assertEquals(HttpResponse(302, URL("http://127.0.0.1/next"), 0), send(url("/moved")))
  }

  @Test fun withoutConnectionIs500() {
    // The socket is closed right away, so nothing listens on the port and the send gives 500.
    val port = ServerSocket(0).use { it.localPort }
    assertEquals(HttpResponse(500, null, 0), send("http://127.0.0.1:$port/"))
  }

  @Test fun sendsEvent() {
    val results = ArrayList<Any?>()
    // The event map is passed to the result's success unchanged.
    FlutterPluginHandler(MethodChannel.Result { results.add(it) }, 0).sendEvent(mapOf("a" to 1))
    assertEquals(listOf(mapOf("a" to 1)), results)
  }

  @Test fun updatesAppCheckToken() {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("a", 0)
    val refresher = Refresher(Executors.newSingleThreadScheduledExecutor()) { Tasks.forResult(null) }
    // The second argument runs tasks inline, so the token's effects are visible as soon as then
    // returns.
    val impl = AppCheckImpl(prefs, { it.run() }, RefreshManager(refresher, true))
    val provider = FirebaseAppCheckTokenProvider()
    impl.addAppCheckTokenListener(provider.tokenListener)
    val seen = ArrayList<AppCheckToken>()
    impl.appCheckListeners.add(AppCheckListener { seen.add(it) })
    val now = System.currentTimeMillis()
    // A token issued now that expires after 3,600,000 ms.
    val token = DefaultToken("t1", now, 3_600_000)
    // Kind 8 caches and stores the token, notifies listeners and returns a task holding the same
    // token.
    assertSame(token, FlutterPluginHandler(impl, 8).then(token).result)
    assertSame(token, impl.cachedToken)
    assertEquals("t1", prefs.getString("token", null))
    // A one-hour token schedules the next refresh 2,100,000 ms after issue.
    assertEquals(now + 2_100_000, impl.refreshManager.nextRefreshTimeMillis)
    // The scheduled delay is at most 2,100,000 and allows up to 100,000 ms of elapsed test time.
    assertTrue(refresher.refreshFuture!!.getDelay(TimeUnit.MILLISECONDS) in 2_000_000..2_100_000)
    assertEquals(listOf(token), seen)
    assertEquals("t1", provider.token)
    FlutterPluginHandler(impl, 8).then(DefaultToken("t2", now, 120_000))
    // A 120,000 ms token schedules the next refresh 60,000 ms after issue.
    assertEquals(now + 60_000, impl.refreshManager.nextRefreshTimeMillis)
  }

  @Test fun subscribesToTopic() {
    val subscriber = TopicsSubscriber()
    // The topic string is the target, and subscribing completes at once with the topic added.
    val task = FlutterPluginHandler("news", 0).then(subscriber)
    assertTrue(task.isComplete)
    assertEquals(setOf("news"), subscriber.topics)
  }

  @Test fun performsScheduledWorkUnderGuard() {
    val store = SQLiteEventStore(object : Clock { override val time = 0L }, 0L)
    // The scheduled work runs in a transaction inside the critical section and returns true, and
    // use closes the database afterward.
    store.db.use { assertEquals(true, store.runCriticalSection(FlutterPluginHandler(ScheduledWork { it.inTransaction() }, 0))) }
  }
}
