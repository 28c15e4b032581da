/*
 * Implements many callback interfaces in one class: the constructor's kind number picks the branch
 * a multi-case method runs, and target is cast to whatever type that branch needs. Each method is
 * entered by whichever library holds the callback, such as listener sets, task completion, SQLite
 * store functions, deferred providers or message channels. An instance only works for the methods
 * and kind values whose cast matches its target; any other pairing fails at the cast. Methods with
 * a single body ignore kind, and no state is kept beyond the two constructor fields.
 */
package app.dispatch

import analytics.AnalyticsListener
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.location.Location
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import appcheck.SafetyNetAppCheckProvider
import background.SwitchingRunnable
import browser.CustomTabsClient
import callbacks.CallbackRegistry
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.messaging.FirebaseMessaging
import firebasecore.ReplyingResult
import firestoreauth.FirebaseAppCheckTokenProvider
import firestorecore.ViewSnapshot
import firestoreutil.Supplier
import flutterchannel.BasicMessageChannel
import gmsinternal.PendingResultUtil
import gmsinternal.ResponseConverter
import googlesignin.GoogleSignInPlugin
import imagepicker.ImagePickerDelegate
import imagepicker.ImagePickerMessages
import imagepicker.ImagePickerPlugin
import inject.Deferred
import inject.Provider
import interop.InteropAppCheckTokenProvider
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import local.IndexBackfiller
import local.LocalDocumentsResult
import location.LocationHandler
import logging.Logger
import mediacommon.FlagSet
import mediacommon.Player
import mediautil.Consumer
import mediautil.ListenerSet
import model.AutoValue_FieldIndex_IndexOffset
import model.DocumentKey
import model.FieldIndex
import mutation.Overlay
import pathprovider.PathProviderMessages
import pathprovider.PathProviderPlugin
import persistence.EventStore
import persistence.SQLiteEventStore
import records.Record
import results.ResultQueue
import safetynet.AttestationResponse
import safetynet.SafetyNetClient
import safetynetinternal.AttestCall
import scheduling.Uploader
import scheduling.WorkInitializer
import synchronization.SynchronizationGuard
import tasks.Continuation
import tasks.OnCompleteListener
import tasks.OnSuccessListener
import tasks.SuccessContinuation
import tasks.Task
import tasks.TaskCompletionSource
import topics.TopicsSubscriber
import unnamed.SwitchingCompleteListener
import urllauncher.UrlLauncher
import urllauncher.UrlLauncherMessages
import webview.WebChromeClientProxyApi
import webview.WebViewPoint
import webviewutils.PigeonUtils

import java.io.File
import java.util.Collections
import java.util.Objects

/**
 * Shared callback object: [kind] selects which behaviour a multi-case method runs,
 * and [target] is the object that behaviour acts on.
 */
@Suppress("UNCHECKED_CAST")
class SwitchingCallback(
  @JvmField val target: Any?,
  @JvmField val kind: Int
) : ListenerSet.IterationFinishedEvent<Any?>,
  ListenerSet.Event<Any?>,
  Consumer<Any?>,
  OnSuccessListener<Any?>,
  SynchronizationGuard.CriticalSection<Any?>,
  SQLiteEventStore.Function<Any?, Any?>,
  SuccessContinuation<Any?, Any?>,
  Continuation<Any?, Any?>,
  Deferred.DeferredHandler<Any?>,
  Supplier<Any?>,
  CallbackRegistry.Callback,
  BasicMessageChannel.MessageHandler<Any?>,
  OnCompleteListener<Any?>,
  ImagePickerDelegate.OnPathReadyListener {

  /**
   * Finishes an image pick once a file path is known. The file may first be resized using the
   * options of the pending call, and the delegate then gets whichever path is final.
   */
  override fun onPathReady(path: String) {
    val delegate = target as ImagePickerDelegate
    // Reads the options under the delegate's lock, so a pending call cleared at the same moment is
    // seen as null rather than half read.
    val options = synchronized(delegate.pendingCallStateLock) {
      delegate.pendingCallState?.imageOptions
    }
    if (options != null) {
      val finalPath = delegate.imageResizer.resizeImageIfNeeded(path, options.maxWidth,
        options.maxHeight, options.quality.toInt())
      // The original file is deleted only when resizing produced a different file, so an unchanged
      // path is never removed before it is returned.
      if (finalPath != null && finalPath != path) {
        File(path).delete()
      }
      delegate.finishWithSuccess(finalPath)
    } else {
      delegate.finishWithSuccess(path)
    }
  }

  /**
   * Passes each value to the result queue's receiver, which must accept a Record or null.
   */
  override fun accept(value: Any?) {
    (target as ResultQueue.Receiver).receive(value as Record?)
  }

  /**
   * Runs inside an SQLiteEventStore function and always returns null. Kind 9 resets the
   * dropped-event table; every other kind reads a cursor into a map.
   */
  override fun apply(input: Any?): Any? {
    when (kind) {
      9 -> { val store = target as SQLiteEventStore
        val database = input as SQLiteDatabase
        // Clears the dropped-event counts, then stamps the upload time from the store's wall
        // clock, so later metrics start from this moment.
        database.compileStatement("DELETE FROM log_event_dropped").execute()
        database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms="
          + store.wallClock.time).execute()
        return null
      }
      else -> { val metadataIndex = target as MutableMap<Long, MutableSet<SQLiteEventStore.Metadata>>
        val cursor = input as Cursor
        while (cursor.moveToNext()) {
          val id = cursor.getLong(0)
          var set = metadataIndex[id]
          // The first row seen for an id creates and stores its set, so later rows with that id
          // add to the same set.
          if (set == null) {
            set = HashSet<SQLiteEventStore.Metadata>()
            metadataIndex.put(id, set)
          }
          set.add(SQLiteEventStore.Metadata(cursor.getString(1), cursor.getString(2)))
        }
        return null
      }
    }
  }

  /**
   * Sends one event to a single listener. Kind 1 reports the loading flag through both the old and
   * the new callback, kind 2 passes the player's media metadata, and any other kind forwards the
   * analytics event time.
   */
  override fun invoke(listener: Any?) {
    when (kind) {
      1 -> { val playbackInfo = target as PlaybackInfo
        val playerListener = listener as Player.Listener
        playerListener.onLoadingChanged(playbackInfo.isLoading)
        playerListener.onIsLoadingChanged(playbackInfo.isLoading)
      }
      2 -> { val componentListener = target as ExoPlayerImpl.ComponentListener
        (listener as Player.Listener).onMediaMetadataChanged(componentListener.`this$0`.mediaMetadata)
      }
      else -> { val eventTime = target as AnalyticsListener.EventTime
        (listener as AnalyticsListener).U(eventTime)
      }
    }
  }

  /**
   * Wraps the raw flag set in Player.Events and hands it to the listener, along with the player's
   * wrapping player instead of the internal one.
   */
  override fun invoke(listener: Any?, flags: FlagSet?) {
    val player = target as ExoPlayerImpl
    (listener as Player.Listener).onEvents(player.wrappingPlayer, Player.Events(flags))
  }

  /**
   * Kind 5 passes the location, which may be null, to the location handler; any other kind may
   * start topic sync on the messaging instance.
   */
  override fun onSuccess(result: Any?) {
    when (kind) {
      5 -> (target as LocationHandler).onLocation(result as Location?)
      else -> { val messaging = target as FirebaseMessaging
        val topicsSubscriber = result as TopicsSubscriber?
        if (messaging.isAutoInitEnabled()) {
          topicsSubscriber!!.startTopicsSyncIfNecessary()
        }
      }
    }
  }

  /**
   * Runs as a critical section. Kind 6 returns the store's cleanup result, kind 7 resets the
   * client metrics, and any other kind schedules every active transport context, returning null in
   * both of those cases.
   */
  override fun execute(): Any? {
    when (kind) {
      6 -> return (target as EventStore).cleanUp()
      7 -> {
        (target as Uploader).clientHealthMetricsStore.resetClientMetrics()
        return null
      }
      else -> { val initializer = target as WorkInitializer
        for (transportContext in initializer.store.loadActiveContexts()) {
          initializer.scheduler.schedule(transportContext, 1)
        }
        return null
      }
    }
  }

  /**
   * Called when the deferred app check provider becomes available; a null provider leaves no
   * listener registered.
   */
  override fun handle(provider: Provider<Any?>) {
    val tokenProvider = target as FirebaseAppCheckTokenProvider
    // Locking on the token provider makes storing the provider and adding the token listener one
    // step for other code that also syncs on it.
    synchronized(tokenProvider) {
      val appCheckProvider = provider.get() as InteropAppCheckTokenProvider?
      tokenProvider.internalAppCheckTokenProvider = appCheckProvider
      appCheckProvider?.addAppCheckTokenListener(tokenProvider.tokenListener)
    }
  }

  /**
   * Backfills index entries one collection group at a time until the document budget is used up,
   * and returns how many documents were processed.
   */
  override fun get(): Any? {
    val backfiller = target as IndexBackfiller
    val indexManager = backfiller.indexManagerOfCurrentUser.get()
    val processedCollectionGroups = HashSet<String>()
    var documentsRemaining = backfiller.maxDocumentsToProcess
    while (documentsRemaining > 0) {
      val collectionGroup = indexManager.getNextCollectionGroupToUpdate()
      // The loop stops when no group is left or the manager returns a group already handled in
      // this run, so no group is processed twice in one call.
      if (collectionGroup == null || processedCollectionGroups.contains(collectionGroup)) {
        break
      }
      Logger.doLog(1, "IndexBackfiller", "Processing collection: %s", collectionGroup)
      val groupIndexManager = backfiller.indexManagerOfCurrentUser.get()
      val documentsView = backfiller.localDocumentsViewOfCurrentUser.get()
      val existingOffset = groupIndexManager.getMinOffset(collectionGroup)
      val documents = documentsView.remoteDocumentCache.getAll(collectionGroup, existingOffset,
        documentsRemaining)
      // Overlays only use the budget that the remote documents leave over: with
      // maxDocumentsToProcess 50 and 30 documents fetched, at most 20 overlays are read, and with
      // none left an empty map is used.
      val overlays: Map<DocumentKey, Overlay> = if (documentsRemaining - documents.size > 0) {
        documentsView.documentOverlayCache.getOverlays(collectionGroup,
          existingOffset.largestBatchId, documentsRemaining - documents.size)
      } else {
        HashMap()
      }
      // Stays -1 when there are no overlays, so the Math.max below keeps the existing offset's
      // batch id.
      var largestBatchId = -1
      for (overlay in overlays.values) {
        // A document that was already fetched keeps its fetched version; only keys found just in
        // overlays get a base document.
        if (!documents.containsKey(overlay.key)) {
          documents.put(overlay.key, documentsView.getBaseDocument(overlay.key, overlay))
        }
        largestBatchId = Math.max(largestBatchId, overlay.largestBatchId)
      }
      documentsView.populateOverlays(overlays, documents.keys)
      val result = LocalDocumentsResult.fromOverlayedDocuments(largestBatchId,
        documentsView.computeViews(documents, overlays, Collections.emptySet()))
      groupIndexManager.updateIndexEntries(result.documents)
      // The new offset is the largest offset among the written documents.
      val iterator = result.documents.iterator()
      var maxOffset = existingOffset
      while (iterator.hasNext()) {
        val offset = FieldIndex.IndexOffset.fromDocument(iterator.next().value)
        if (offset.compareTo(maxOffset) > 0) {
          maxOffset = offset
        }
      }
      // Keeps the read time and key of the largest document offset, but the batch id is the larger
      // of the result's and the old offset's, so it never moves backwards.
      val newOffset = AutoValue_FieldIndex_IndexOffset(maxOffset.readTime, maxOffset.documentKey,
        Math.max(result.batchId, existingOffset.largestBatchId))
      Logger.doLog(1, "IndexBackfiller", "Updating offset: %s", newOffset)
      groupIndexManager.updateCollectionGroup(collectionGroup, newOffset)
      // Subtracting the written count shrinks the budget for the next group; a group that writes
      // nothing leaves it unchanged.
      documentsRemaining -= result.documents.size()
      processedCollectionGroups.add(collectionGroup)
    }
    // Returns documents used: a budget of 50 with 42 left returns 8.
    return backfiller.maxDocumentsToProcess - documentsRemaining
  }

  /**
   * Completes a pending disconnect: success calls the stored void result and clears the pending
   * operation, failure reports a status error.
   */
  override fun onComplete(task: Task<Any?>) {
    val delegate = target as GoogleSignInPlugin.Delegate
    if (task.isSuccessful) {
      val voidResult = delegate.pendingOperation.voidResult
      // Throws at once if no void result is pending, before success is called.
      Objects.requireNonNull(voidResult)
      voidResult.success()
      delegate.pendingOperation = null
    } else {
      delegate.finishWithError("status", "Failed to disconnect.")
    }
  }

  /**
   * Handles one channel message per kind. Each branch replies with a list holding the result, or
   * null, on success and with the wrapped error if the call throws.
   */
  override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
    when (kind) {
      17 -> {
        val wrapped = ArrayList<Any?>()
        val args = message as ArrayList<Any?>
        val appName = args[0] as String?
        val enabled = args[1] as Boolean?
        val result = ReplyingResult(wrapped, reply)
        val completion = TaskCompletionSource<Any?>()
        // Runs the work on the plugin's cached thread pool and replies from the completion
        // listener, so this handler returns before the reply is sent.
        FlutterFirebasePlugin.cachedThreadPool.execute(SwitchingRunnable(appName, enabled, completion, 6))
        completion.task.addOnCompleteListener(SwitchingCompleteListener(result, 12))
      }
      20 -> { val api = target as ImagePickerMessages.ImagePickerApi
        var wrapped = ArrayList<Any?>()
        try {
          wrapped.add(0, (api as ImagePickerPlugin).retrieveLostResults())
        } catch (exception: Throwable) {
          wrapped = ImagePickerMessages.wrapError(exception)
        }
        reply.reply(wrapped)
      }
      21 -> { val api = target as PathProviderMessages.PathProviderApi
        var wrapped = ArrayList<Any?>()
        try {
          val externalFilesDir = (api as PathProviderPlugin).context.getExternalFilesDir(null)
          wrapped.add(0, externalFilesDir?.absolutePath)
        } catch (exception: Throwable) {
          wrapped = PathProviderMessages.wrapError(exception)
        }
        reply.reply(wrapped)
      }
      22 -> { val api = target as UrlLauncherMessages.UrlLauncherApi
        var wrapped = ArrayList<Any?>()
        try {
          // Replies true only when a package name is found for the app's context with an empty
          // list of packages.
          wrapped.add(0, CustomTabsClient.getPackageName((api as UrlLauncher).applicationContext,
            Collections.emptyList<String>(), false) != null)
        } catch (exception: Throwable) {
          wrapped = UrlLauncherMessages.wrapError(exception)
        }
        reply.reply(wrapped)
      }
      23 -> {
        val args = message as List<Any?>
        val cookieManager = args[0] as CookieManager
        val webView = args[1] as WebView
        val accept = args[2] as Boolean
        val wrapped: List<Any?> = try {
          cookieManager.setAcceptThirdPartyCookies(webView, accept)
          listOf(null)
        } catch (exception: Throwable) {
          PigeonUtils.wrapError(exception)
        }
        reply.reply(wrapped)
      }
      24 -> {
        // Reads the view's scroll position, widening both ints to longs for the point.
        val view = (message as List<Any?>)[0] as View
        val wrapped: List<Any?> = try {
          listOf(WebViewPoint(view.scrollX.toLong(), view.scrollY.toLong()))
        } catch (exception: Throwable) {
          PigeonUtils.wrapError(exception)
        }
        reply.reply(wrapped)
      }
      25 -> {
        val args = message as List<Any?>
        val client = args[0] as WebChromeClientProxyApi.WebChromeClientImpl
        val value = args[1] as Boolean
        val wrapped: List<Any?> = try {
          client.g = value
          listOf(null)
        } catch (exception: Throwable) {
          PigeonUtils.wrapError(exception)
        }
        reply.reply(wrapped)
      }
      else -> {
        val storage = (message as List<Any?>)[0] as WebStorage
        val wrapped: List<Any?> = try {
          storage.deleteAllData()
          listOf(null)
        } catch (exception: Throwable) {
          PigeonUtils.wrapError(exception)
        }
        reply.reply(wrapped)
      }
    }
  }

  /**
   * Builds a QuerySnapshot from the finished task's view snapshot, with a new Query made from the
   * same query and Firestore instance.
   */
  override fun then(task: Task<Any?>): Any? {
    val query = target as Query
    return QuerySnapshot(Query(query.query, query.firestore), task.result as ViewSnapshot,
      query.firestore)
  }

  /**
   * Enqueues an attestation call on the client's API client using the provider's API key, and
   * turns the pending result into a Task through a converter around a new AttestationResponse.
   */
  override fun then(value: Any?): Task<Any?> {
    val provider = target as SafetyNetAppCheckProvider
    val client = value as SafetyNetClient
    val nonce = "".toByteArray()
    val apiKey = provider.apiKey
    val apiClient = client.apiClient
    val apiMethod = apiClient.enqueue(AttestCall(apiClient, nonce, apiKey))
    val response = AttestationResponse()
    return PendingResultUtil.toTask(apiMethod, ResponseConverter(response))
  }
}
