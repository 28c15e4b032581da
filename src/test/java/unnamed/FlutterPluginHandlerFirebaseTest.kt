package unnamed

import android.app.NotificationManager
import android.content.Intent
import appcheck.AppCheckImpl
import appcheck.AppCheckListener
import appcheck.DefaultToken
import appcheck.RefreshManager
import appcheck.Refresher
import appcheckapi.AppCheckToken
import authcredentials.AuthCredentialsProvider
import authprovider.AuthProvider
import channels.Messenger
import channels.MethodChannel
import cloudmessaging.CloudMessage
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import dynamiclinks.DynamicLinksPlugin
import firestoreauth.FirebaseAppCheckTokenProvider
import firestorecore.CoreQuery
import firestorecore.CoreTransaction
import firestoreutil.Listener
import linkdata.PendingLinkData
import messaginginternal.BoundServiceConnection
import messaginginternal.NotificationAnalytics
import messaginginternal.TopicsSubscriber
import messagingplugin.MessagingPlugin
import model.DocumentKey
import model.MutableDocument
import model.SnapshotVersion
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tasks.CompleteListener
import tasks.Task
import tasks.TaskCompletionSource
import tasks.Tasks
import java.io.IOException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FlutterPluginHandlerFirebaseTest {
  private val sent = ArrayList<Any?>()
  private val channel = MethodChannel(Messenger { _, message, _ -> sent.add(message) }, "c")
  private val firestore = FirebaseFirestore()
  private val reference = DocumentReference(firestore)

  private fun doc(path: String, version: Long, data: Map<String, Any?>?) =
    MutableDocument(DocumentKey(path), SnapshotVersion(version), SnapshotVersion(version), data)

  private fun failed() = Task<Any?>().apply { setException(IOException()) }

  @Test fun p3LogsNotificationOpen() {
    val app = RuntimeEnvironment.getApplication()
    val handler = FlutterPluginHandler(FirebaseMessaging(app, false, true), 14)
    handler.onEvent(null)
    handler.onEvent(CloudMessage(Intent().putExtra("google.message_id", "m1")))
    assertEquals(listOf("m1"), NotificationAnalytics.opens)
    assertEquals("com.google.android.gms", app.getSystemService(NotificationManager::class.java)!!.notificationDelegate)
  }

  @Test fun p4SendsOrCachesLink() {
    val plugin = DynamicLinksPlugin(null)
    FlutterPluginHandler(plugin, 0).onEvent(PendingLinkData("https://l/1", 2, 5))
    assertEquals("https://l/1", plugin.cachedLink!!["url"])
    plugin.channel = channel
    FlutterPluginHandler(plugin, 0).onEvent(PendingLinkData(null, 0, 0))
    FlutterPluginHandler(plugin, 0).onEvent(PendingLinkData("https://l/2", 2, 5))
    val (method, link) = sent.single() as List<*>
    assertEquals("FirebaseDynamicLink#onLinkSuccess", method)
    assertEquals("https://l/2", (link as Map<*, *>)["url"])
  }

  @Test fun p6SendsRefreshedToken() {
    FlutterPluginHandler(MessagingPlugin(channel), 0).onTokenRefresh("t1")
    assertEquals(listOf(listOf("Messaging#onTokenRefresh", "t1")), sent)
  }

  @Test fun p7TakesAuthProvider() {
    val credentials = AuthCredentialsProvider(AuthProvider(null))
    val users = ArrayList<String?>()
    credentials.changeListener = Listener { users.add(it) }
    val auth = AuthProvider("u1")
    FlutterPluginHandler(credentials, 0).onInstanceAvailable { auth }
    assertEquals(listOf("u1"), users)
    assertEquals(1, credentials.tokenCounter)
    assertEquals(listOf(credentials.tokenListener), auth.tokenListeners)
  }

  @Test fun p9FinishesBindRequest() {
    val request = BoundServiceConnection.BindRequest()
    FlutterPluginHandler(request, 16).onTaskComplete(Tasks.forResult(null))
    assertTrue(request.task.isComplete)
  }

  @Test fun p20MakesQuery() {
    val core = CoreQuery("rooms")
    val query = FlutterPluginHandler(firestore, 9).then(Tasks.forResult<Any?>(core)) as Query
    assertSame(core, query.query)
    assertSame(firestore, query.firestore)
    assertNull(FlutterPluginHandler(firestore, 9).then(Tasks.forResult<Any?>(null)))
  }

  @Test fun p21LooksUpDocument() {
    val found = doc("r/a", 3, mapOf())
    assertSame(found, (FlutterPluginHandler(reference, 10).then(Tasks.forResult<Any?>(listOf(found))) as DocumentSnapshot).document)
    val missing = FlutterPluginHandler(reference, 10).then(Tasks.forResult<Any?>(listOf(doc("r/b", 3, null)))) as DocumentSnapshot
    assertEquals(DocumentKey("r/b"), missing.key)
    assertNull(missing.document)
  }

  @Test fun p21FailedTaskRethrows() {
    assertThrows(IOException::class.java) { FlutterPluginHandler(reference, 10).then(failed()) }
  }

  @Test fun p21RejectsNonSingleList() {
    assertThrows(AssertionError::class.java) { FlutterPluginHandler(reference, 10).then(Tasks.forResult<Any?>(listOf<Any>())) }
  }

  @Test fun p22RecordsReadVersions() {
    val transaction = CoreTransaction()
    val task = Tasks.forResult<Any?>(listOf(doc("r/a", 1, mapOf()), doc("r/b", 2, null)))
    assertSame(task, FlutterPluginHandler(transaction, 12).then(task))
    assertSame(task, FlutterPluginHandler(transaction, 12).then(task))
    assertEquals(mapOf(DocumentKey("r/a") to SnapshotVersion(1), DocumentKey("r/b") to SnapshotVersion.NONE), transaction.readVersions)
  }

  @Test fun p22ChangedVersionAborts() {
    val transaction = CoreTransaction()
    FlutterPluginHandler(transaction, 12).then(Tasks.forResult<Any?>(listOf(doc("r/a", 1, mapOf()))))
    val error = assertThrows(FirebaseFirestoreException::class.java) {
      FlutterPluginHandler(transaction, 12).then(Tasks.forResult<Any?>(listOf(doc("r/a", 2, mapOf()))))
    }
    assertEquals(FirebaseFirestoreException.Code.ABORTED, error.code)
  }

  @Test fun p23CopiesResult() {
    val source = TaskCompletionSource<Any?>()
    var seen: Any? = null
    source.task.addOnCompleteListener(CompleteListener { seen = it.result })
    FlutterPluginHandler(source, 0).then(Tasks.forResult<Any?>("r"))
    assertEquals("r", seen)
  }

  @Test fun p23CopiesFailure() {
    val source = TaskCompletionSource<Any?>()
    val task = failed()
    FlutterPluginHandler(source, 0).then(task)
    assertSame(task.exception, source.task.exception)
  }

  @Test fun p26UpdatesAppCheckToken() {
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("a", 0)
    val refresher = Refresher(Executors.newSingleThreadScheduledExecutor()) {}
    val impl = AppCheckImpl(prefs, { it.run() }, RefreshManager(refresher, true))
    val provider = FirebaseAppCheckTokenProvider()
    impl.addAppCheckTokenListener(provider.tokenListener)
    val seen = ArrayList<AppCheckToken>()
    impl.appCheckListeners.add(AppCheckListener { seen.add(it) })
    val now = System.currentTimeMillis()
    val token = DefaultToken("t1", now, 3_600_000)
    assertSame(token, FlutterPluginHandler(impl, 8).then(token).result)
    assertSame(token, impl.cachedToken)
    assertEquals("t1", prefs.getString("token", null))
    assertEquals(now + 2_100_000, impl.refreshManager.nextRefreshTimeMillis)
    assertTrue(refresher.pending!!.getDelay(TimeUnit.MILLISECONDS) in 2_000_000..2_100_000)
    assertEquals(listOf(token), seen)
    assertEquals("t1", provider.token)
    FlutterPluginHandler(impl, 8).then(DefaultToken("t2", now, 120_000))
    assertEquals(now + 60_000, impl.refreshManager.nextRefreshTimeMillis)
  }

  @Test fun p27SubscribesToTopic() {
    val subscriber = TopicsSubscriber()
    val task = FlutterPluginHandler("news", 0).then(subscriber)
    assertTrue(task.isComplete)
    assertEquals(setOf("news"), subscriber.topics)
  }
}
