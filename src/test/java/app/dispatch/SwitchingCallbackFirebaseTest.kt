package app.dispatch

import appcheck.AppCheckImpl
import appcheck.RefreshManager
import appcheck.Refresher
import appcheck.SafetyNetAppCheckProvider
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.messaging.FirebaseMessaging
import firestoreauth.FirebaseAppCheckTokenProvider
import firestorecore.CoreQuery
import firestorecore.ViewSnapshot
import gmsinternal.GoogleApiClient
import inject.Provider
import local.DocumentOverlayCache
import local.IndexBackfiller
import local.IndexManager
import local.LocalDocumentsView
import local.RemoteDocumentCache
import messaginginternal.TopicOperation
import model.AutoValue_FieldIndex_IndexOffset
import model.DocumentKey
import model.MutableDocument
import model.SnapshotVersion
import mutation.Overlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import safetynet.AttestationResponse
import safetynet.SafetyNetClient
import tasks.Tasks
import topics.TopicsSubscriber
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SwitchingCallbackFirebaseTest {
  @Test fun s10SyncsTopicsWhenAutoInitIsOn() {
    val subscriber = TopicsSubscriber()
    val task = subscriber.enqueueOperation(TopicOperation("S", "news"))
    val messaging = FirebaseMessaging(RuntimeEnvironment.getApplication(), false, false)
    SwitchingCallback(messaging, 0).onSuccess(subscriber)
    assertFalse(task.isComplete)
    messaging.autoInit = true
    SwitchingCallback(messaging, 0).onSuccess(subscriber)
    assertTrue(task.isComplete)
    assertEquals(setOf("news"), subscriber.topics)
  }

  @Test fun s14RegistersTokenListener() {
    val impl = AppCheckImpl(RuntimeEnvironment.getApplication().getSharedPreferences("a", 0), {},
      RefreshManager(Refresher(Executors.newSingleThreadScheduledExecutor()) {}, false))
    val provider = FirebaseAppCheckTokenProvider()
    SwitchingCallback(provider, 0).handle(Provider { impl })
    assertSame(impl, provider.internalAppCheckTokenProvider)
    assertEquals(listOf(provider.tokenListener), impl.tokenListeners)
    SwitchingCallback(provider, 0).handle(Provider { null })
    assertNull(provider.internalAppCheckTokenProvider)
  }

  @Test fun s15BackfillsIndexWithinBudget() {
    val remote = RemoteDocumentCache()
    val overlays = DocumentOverlayCache()
    val indexManager = IndexManager().apply { groups += listOf("a", "b", "c") }
    for ((path, time) in listOf("a/1" to 1L, "a/2" to 2L, "b/1" to 3L, "c/1" to 4L))
      remote.documents[DocumentKey(path)] = MutableDocument(DocumentKey(path), SnapshotVersion(time), SnapshotVersion(time), mapOf("n" to time))
    overlays.overlays[DocumentKey("a/2")] = Overlay(4, DocumentKey("a/2"), mapOf("x" to 1L))
    val view = LocalDocumentsView(remote, overlays)
    assertEquals(3, SwitchingCallback(IndexBackfiller({ indexManager }, { view }, 3), 0).get())
    assertEquals(mapOf("n" to 2L, "x" to 1L), indexManager.entries[DocumentKey("a/2")])
    assertEquals(AutoValue_FieldIndex_IndexOffset(SnapshotVersion(2), DocumentKey("a/2"), 4), indexManager.offsets["a"])
    assertEquals(setOf(DocumentKey("a/1"), DocumentKey("a/2"), DocumentKey("b/1")), indexManager.entries.keys)
    assertEquals("c", indexManager.getNextCollectionGroupToUpdate())
  }

  @Test fun s25WrapsViewSnapshot() {
    val firestore = FirebaseFirestore()
    val view = ViewSnapshot(CoreQuery("rooms"))
    val snapshot = SwitchingCallback(Query(view.query, firestore), 0).then(Tasks.forResult<Any?>(view)) as QuerySnapshot
    assertSame(view, snapshot.snapshot)
    assertSame(view.query, snapshot.query.query)
    assertSame(firestore, snapshot.firestore)
  }

  @Test fun s26AttestsWithApiKey() {
    val task = SwitchingCallback(SafetyNetAppCheckProvider("key"), 0).then(SafetyNetClient(GoogleApiClient { it.run() }))
    assertNotNull((task.result as AttestationResponse).result!!.jwsResult)
  }
}
