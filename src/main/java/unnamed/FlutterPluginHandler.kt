/*
 * Routes many unrelated callback interfaces through one class. Each instance holds a target object
 * and an integer kind. Each overridden method casts target to the type it expects, and where one
 * method serves several roles it branches on kind to choose the behavior. The callbacks cover
 * player state, marker clicks, messaging and dynamic link events, location settings checks,
 * message-channel handlers, Firestore task continuations, a gzipped JSON log upload over HTTP, and
 * App Check token handling. The caller must pair each kind with a target of the matching type,
 * because every branch casts without checking and a mismatch throws ClassCastException.
 */
package unnamed

import activitycompat.ActivityHelper
import android.content.Intent
import android.content.pm.PackageManager
import android.webkit.CookieManager
import appcheck.AppCheckImpl
import appcheck.DefaultToken
import appcheck.TokenResult
import appcheckapi.AppCheckToken
import authcredentials.AuthCredentialsProvider
import authprovider.AuthProvider
import cct.CctBackend
import cctmodel.AutoLogResponse
import cctmodel.LogResponse
import channels.BasicMessageChannel
import channels.EventChannel
import channels.MethodChannel
import clocks.Clocks
import cloudmessaging.CloudMessage
import clusterrender.ClusterRenderer
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.messaging.FirebaseMessaging
import common.Utils
import contextcompat.ContextHelper
import deferred.Deferred
import deferred.Provider
import dynamiclinks.DynamicLinksPlugin
import dynamiclinks.LinkMaps
import encoders.EncodingException
import firebasecore.CoreMessages
import firebasecore.CorePlugin
import firebasecore.CoreReplyResult
import firestorecore.CoreQuery
import firestorecore.CoreTransaction
import firestoremodel.MutableDocument
import firestoremodel.SnapshotVersion
import geoerrors.ErrorCallback
import geoerrors.ErrorCode
import geolocation.ServiceStatusCallback
import geolocation.ServiceStatusListener
import googlesignin.SignInMessages
import googlesignin.SignInPlugin
import googlesignin.SignInReplyResult
import googlesignin.TokenCallback
import hostapi.HostMessages
import hostapi.HostPlugin
import imagepicker.PickerDelegate
import imagepicker.PickerMessages
import imagepicker.PickerPlugin
import imagepicker.PickerResult
import imagepicker.PickerUtils
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Objects
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import jsonencoding.JsonDataEncoder
import jsonencoding.JsonEncoderContext
import linkdata.PendingLinkData
import locationsettings.SettingsResponse
import locationsettings.SettingsResult
import logging.Logs
import mapview.MapController
import maps.Marker
import media.Player
import mediautil.ListenerSet
import messaginginternal.BoundServiceConnection
import messaginginternal.NotificationAnalytics
import messaginginternal.TopicOperation
import messaginginternal.TopicsSubscriber
import messagingplugin.MessagingPlugin
import observers.Observer
import pathprovider.PathMessages
import pathprovider.PathPlugin
import pathutil.PathUtils
import pickcontracts.PickMedia
import pickcontracts.PickMultipleMedia
import pickrequest.MediaRequest
import playback.PlayerImpl
import playback.TaskRunnable
import retries.Retries
import runnables.RunnableAdapter
import scheduling.ScheduledWork
import sharedprefs.PrefsMessages
import sharedprefs.PrefsPlugin
import signintasks.TokenCallable
import synchronization.SyncGuard
import tasks.CompleteListener
import tasks.Continuation
import tasks.SuccessContinuation
import tasks.SuccessListener
import tasks.Task
import tasks.TaskCompletionSource
import tasks.Tasks
import webviewflutter.AssetManagerApi
import webviewflutter.AssetManagerApiImpl
import webviewflutter.CookieManagerApi
import webviewflutter.CookieManagerApiBase
import webviewflutter.FlutterAssetManager
import webviewflutter.ProxyRegistrar
import webviewutil.WebViewErrors

/**
 * target is the object each callback acts on. kind picks the branch in onEvent, onTaskComplete,
 * onMethodCall and both then methods, and the other methods ignore it. Each switch has an else
 * branch, so any kind value not listed falls into that switch's default behavior.
 */
class FlutterPluginHandler(@JvmField val target: Any?, @JvmField val kind: Int) :
    BasicMessageChannel.MessageHandler,
    ListenerSet.Event<Any?>,
    ErrorCallback,
    SuccessListener,
    Retries.Function,
    SyncGuard.CriticalSection,
    CompleteListener,
    Continuation<Any?, Any?>,
    Deferred.Handler,
    SuccessContinuation<Any?, Any?>,
    MapController.MarkerListener,
    Observer,
    HostPlugin.MapCallback {

    /**
     * Called once per listener by a listener set. It reads target.state at call time and hands
     * that state to the one listener passed in.
     */
    override fun invoke(value: Any?) {
        target as PlayerImpl
        val listener = value as Player.Listener
        listener.onStateChanged(target.state)
    }

    /**
     * Maps the clicked marker back to its cluster item through the renderer's marker cache. A
     * marker missing from markerToItem gives the listener null, and with no itemListener set the
     * click is dropped.
     */
    override fun onResult(marker: Marker?) {
        target as ClusterRenderer
        val listener = target.itemListener
        if (listener != null) {
            listener.onItem(target.markerCache.markerToItem[marker])
        }
    }

    /**
     * Kind 14 handles a cloud message that opened the app. Every other kind treats the result as
     * pending dynamic link data.
     */
    override fun onEvent(result: Any?) {
        when (kind) {
            14 -> {
                target as FirebaseMessaging
                val cloudMessage = result as CloudMessage?
                Objects.requireNonNull(target)
                // A null message leads to no analytics logging and no proxied notification
                // handling.
                if (cloudMessage != null) {
                    NotificationAnalytics.logNotificationOpen(cloudMessage.intent)
                    target.handleProxiedNotificationData()
                }
            }

            else -> {
                target as DynamicLinksPlugin
                val linkData = result as PendingLinkData?
                Objects.requireNonNull(target)
                // If LinkMaps.toMap returns null, the method returns without sending or caching
                // anything.
                val link = LinkMaps.toMap(linkData) ?: return
                val channel = target.channel
                // If no channel is attached yet, the link map is kept in cachedLink instead. A
                // second link arriving before then overwrites the first.
                if (channel != null) {
                    channel.invokeMethod("FirebaseDynamicLink#onLinkSuccess", link, null)
                } else {
                    target.cachedLink = link
                }
            }
        }
    }

    /**
     * Sends the error code's string form as the sink's error code and its description as the
     * message, with no details object.
     */
    override fun onError(errorCode: ErrorCode) {
        target as EventChannel.EventSink
        target.error(errorCode.toString(), errorCode.toDescription(), null)
    }

    /**
     * The value is cast to String?, so a null token is passed to Dart as null.
     */
    override fun onTokenRefresh(value: Any?) {
        target as MessagingPlugin
        target.channel.invokeMethod("Messaging#onTokenRefresh", value as String?, null)
    }

    /**
     * Runs once the deferred auth provider becomes available. Under the target's lock, it stores
     * the provider, increments tokenCounter and tells the change listener the current user. Only
     * after that does it register the token listener. The inner synchronized block re-enters the
     * same monitor, which Java monitors permit.
     */
    override fun onInstanceAvailable(provider: Provider) {
        target as AuthCredentialsProvider
        synchronized(target) {
            target.authProvider = provider.get() as AuthProvider
            synchronized(target) {
                target.tokenCounter += 1
                val listener = target.changeListener
                if (listener != null) {
                    listener.onValue(target.getUser())
                }
            }
            target.authProvider.addTokenListener(target.tokenListener)
        }
    }

    /**
     * Kind 4 evaluates a location settings check and kind 16 finishes a bind request. Any other
     * kind passes the task to the sign-in delegate.
     */
    override fun onTaskComplete(task: Task<*>) {
        when (kind) {
            4 -> {
                target as ServiceStatusListener
                val locationServicesDisabled = ErrorCode.locationServicesDisabled
                // A failed settings task is reported as locationServicesDisabled, not with the
                // task's own exception.
                if (!task.isSuccessful()) {
                    (target as ServiceStatusCallback).onServiceError(locationServicesDisabled)
                    return
                }

                val response = task.getResult() as SettingsResponse?
                if (response != null) {
                    val states = (response.result as SettingsResult).states
                    // Location counts as enabled if either GPS or the network provider is usable,
                    // and missing states count as disabled. For example, gpsUsable false with
                    // networkUsable true gives onServiceResult(true).
                    val enabled =
                        states != null && (states.gpsUsable || states.networkUsable)

                    (target as ServiceStatusCallback).onServiceResult(enabled)
                } else {
                    (target as ServiceStatusCallback).onServiceError(locationServicesDisabled)
                }
            }

            16 -> {
                target as BoundServiceConnection.BindRequest
                target.finish()
            }

            else -> {
                val delegate = target as SignInPlugin.Delegate
                delegate.onSignInResult(task)
            }
        }
    }

    /**
     * Handles channel messages. Branches 0, 24, 25, 26, 28 and the default reply before returning,
     * with a one-element list on success or the matching wrapError list on failure. Branches 18,
     * 22 and 23 hand a result object to other code that replies later.
     */
    override fun onMethodCall(message: Any?, reply: BasicMessageChannel.Reply) {
        when (kind) {
            0 -> {
                target as EnabledStatusApi
                var result: List<Any?>
                try {
                    // Any Throwable from isEnabled is turned into an error reply, so the channel
                    // always gets an answer.
                    result = listOf(target.isEnabled())
                } catch (e: Throwable) {
                    result = Utils.wrapError(e)
                }
                reply.reply(result)
            }

            18 -> {
                target as CoreMessages.CoreHostApi
                val list = ArrayList<Any?>()
                // Arguments arrive as a positional list: index 0 is the app name and index 1 is
                // the options.
                message as ArrayList<*>
                val appName = message[0] as String?
                val options = message[1] as CoreMessages.OptionsMessage?
                val result = CoreReplyResult(list, reply)
                val plugin = target as CorePlugin
                Objects.requireNonNull(plugin)
                // The work runs on the Firebase plugin's cached thread pool and is given
                // completionSource. CallbackAdapter with kind 12 listens on that source's task and
                // holds result, which wraps the reply.
                val completionSource = TaskCompletionSource<Any?>()
                FlutterFirebasePlugin.cachedThreadPool.execute(
                    TaskRunnable(plugin, options, appName, completionSource, 2)
                )
                completionSource.task.addOnCompleteListener(CallbackAdapter(result, 12))
            }

            22 -> {
                target as SignInMessages.SignInApi
                val list = ArrayList<Any?>()
                message as ArrayList<*>
                val accountName = message[0] as String?
                val recoverAuth = message[1] as Boolean?
                val result = SignInReplyResult(list, reply)
                val delegate = target as SignInPlugin.Delegate
                Objects.requireNonNull(delegate)

                // Token retrieval runs in the background through taskRunner. TokenCallback
                // receives the outcome together with result, recoverAuth and accountName.
                val callable = TokenCallable(delegate, accountName, 1)
                delegate.taskRunner.runInBackground(
                    callable,
                    TokenCallback(delegate, result, recoverAuth, accountName)
                )
            }

            23 -> {
                target as PickerMessages.PickerApi
                val list = ArrayList<Any?>()
                message as ArrayList<*>
                val source = message[0] as PickerMessages.SourceSpec?
                val mediaOptions = message[1] as PickerMessages.MediaOptions?
                val generalOptions = message[2] as PickerMessages.GeneralOptions?

                val result = PickerResult(list, reply)

                // With no delegate, the call fails at once with a no_activity error and nothing is
                // launched.
                val plugin = target as PickerPlugin
                val delegate = plugin.getDelegate()
                if (delegate == null) {
                    result.error(
                        PickerMessages.PickerError(
                            "no_activity",
                            "image_picker plugin requires a foreground activity.",
                            null
                        )
                    )
                } else {
                    // The camera device is set from source before any branch, including the
                    // multi-pick path.
                    plugin.setCameraDevice(delegate, source)

                    // generalOptions must be non-null here. The !! throws otherwise, and this
                    // branch has no catch to turn that into a reply.
                    if (generalOptions!!.allowMultiple) {
                        val limit = PickerUtils.getLimit(generalOptions)
                        val usePhotoPicker = generalOptions.usePhotoPicker
                        // When setPendingCall returns false, finishWithAlreadyActive answers the
                        // result and no intent is started.
                        if (!delegate.setPendingCall(mediaOptions, null, result)) {
                            delegate.finishWithAlreadyActive(result)
                        } else {
                            val intent: Intent
                            if (usePhotoPicker) {
                                val contract = PickMultipleMedia(limit)
                                val request = MediaRequest()
                                request.mediaType = PickMedia.ImageOnly.INSTANCE
                                intent = contract.createIntent(delegate.activity, request)
                            } else {
                                intent = Intent("android.intent.action.GET_CONTENT")
                                intent.setType("image/*")
                                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                            }
                            // 2346 is the request code carried back with this activity's result.
                            delegate.activity.startActivityForResult(intent, 2346)
                        }
                    } else {
                        // The single-pick path requires a non-null source, and !! throws without a
                        // reply if it is missing.
                        when (source!!.type) {
                            PickerMessages.SourceType.CAMERA -> {
                                if (!delegate.setPendingCall(mediaOptions, null, result)) {
                                    delegate.finishWithAlreadyActive(result)
                                } else if (delegate.needsCameraPermission() &&
                                    ContextHelper.checkSelfPermission(
                                        (delegate.permissionManager as PickerDelegate.ActivityPermissionManager).activity,
                                        "android.permission.CAMERA"
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    ActivityHelper.requestPermissions(
                                        (delegate.permissionManager as PickerDelegate.ActivityPermissionManager).activity,
                                        arrayOf<String>("android.permission.CAMERA"),
                                        2345
                                    )
                                } else {
                                    delegate.launchCamera()
                                }
                            }

                            PickerMessages.SourceType.GALLERY -> {
                                val usePhotoPicker = generalOptions.usePhotoPicker
                                if (!delegate.setPendingCall(mediaOptions, null, result)) {
                                    delegate.finishWithAlreadyActive(result)
                                } else {
                                    val intent = if (usePhotoPicker) {
                                        val contract = PickMedia()
                                        val request = MediaRequest()
                                        request.mediaType = PickMedia.ImageOnly.INSTANCE
                                        contract.createIntent(delegate.activity, request)
                                    } else {
                                        val galleryIntent = Intent("android.intent.action.GET_CONTENT")
                                        galleryIntent.setType("image/*")
                                        galleryIntent
                                    }
                                    delegate.activity.startActivityForResult(
                                        intent,
                                        2342
                                    )
                                }
                            }
                        }
                    }
                }
            }

            24 -> {
                target as PathMessages.PathApi
                var wrapped = ArrayList<Any?>()

                try {
                    // The directory is resolved from the plugin's context and placed at element 0
                    // of the reply.
                    wrapped.add(0, PathUtils.getDirectory((target as PathPlugin).context))
                } catch (e: Throwable) {
                    wrapped = PathMessages.wrapError(e)
                }

                reply.reply(wrapped)
            }

            25 -> {
                target as PrefsMessages.PrefsApi
                var wrapped = ArrayList<Any?>()
                message as ArrayList<*>
                // The key is at index 0 and the double value at index 1.
                val key = message[0] as String?
                val value = message[1] as Double?

                try {
                    val plugin = target as PrefsPlugin
                    Objects.requireNonNull(plugin)
                    // The double is stored as a string: a fixed prefix followed by the value's
                    // toString. For example, 1.5 is written as the prefix followed by "1.5". A
                    // null value throws inside the try and is replied as a wrapped error. The
                    // Boolean returned by commit becomes the reply element.
                    val text = value!!.toString()
                    wrapped.add(
                        0,
                        plugin.preferences.edit()
                            .putString(
                                key,
                                "VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu${
                                    text
                                }"
                            )
                            .commit()
                    )
                } catch (e: Throwable) {
                    wrapped = PrefsMessages.wrapError(e)
                }

                reply.reply(wrapped)
            }

            26 -> {
                target as HostMessages.HostApi
                var wrapped = ArrayList<Any?>()
                // The single string argument is at index 0. A non-list message throws here, before
                // the try.
                val str = (message as ArrayList<*>)[0] as String?

                try {
                    wrapped.add(0, (target as HostPlugin).handle(str))
                } catch (e: Throwable) {
                    wrapped = HostMessages.wrapError(e)
                }

                reply.reply(wrapped)
            }

            28 -> {
                target as CookieManagerApi

                val args = message as List<Any?>
                // The instance id may arrive as any Number and is widened to Long, so an Int sent
                // over the channel also works.
                val instanceId = (args[0] as Number).toLong()

                var wrapped: List<Any?>
                try {
                    val registrar = (target as CookieManagerApiBase).registrar as ProxyRegistrar

                    // Registers the process-wide CookieManager singleton under the id supplied by
                    // Dart. On success the reply is a list holding one null.
                    registrar.instanceManager.addDartCreatedInstance(CookieManager.getInstance(), instanceId)

                    wrapped = listOf(null)
                } catch (e: Throwable) {
                    wrapped = WebViewErrors.wrapError(e)
                }
                reply.reply(wrapped)
            }

            else -> {
                target as AssetManagerApi

                val args = message as List<Any?>
                // The asset manager is at index 0 and the asset name at index 1. These casts sit
                // outside the try, so a bad argument throws without a reply.
                val assetManager = args[0] as FlutterAssetManager
                val name = args[1] as String

                var wrapped: List<Any?>
                try {
                    // The path lookup goes through the asset manager passed in the message; target
                    // is only cast and checked for non-null.
                    Objects.requireNonNull(target as AssetManagerApiImpl)
                    wrapped =
                        listOf(assetManager.getAssetPath(name))
                } catch (e: Throwable) {
                    wrapped = WebViewErrors.wrapError(e)
                }
                reply.reply(wrapped)
            }
        }
    }

    /**
     * Continuation on a finished task. Kind 9 wraps a core query and kind 10 turns a
     * single-document lookup into a snapshot. Kind 12 checks and records read versions for a
     * transaction. Any other kind copies the outcome into a completion source.
     */
    override fun then(task: Task<Any?>): Any? {
        when (this.kind) {
            9 -> {
                target as FirebaseFirestore
                Objects.requireNonNull(target)
                val coreQuery = task.getResult() as CoreQuery?
                return if (coreQuery != null) {
                    Query(coreQuery, target)
                } else {
                    null
                }
            }

            10 -> {
                target as DocumentReference
                Objects.requireNonNull(target)
                if (task.isSuccessful()) {
                    val documents = task.getResult() as List<*>
                    // Exactly one document is expected. Any other count calls Utils.fail before
                    // the throw.
                    if (documents.size != 1) {
                        Utils.fail("Mismatch in docs returned from document lookup.")
                        throw NullPointerException()
                    } else {
                        val document = documents[0] as MutableDocument

                        // A found document becomes a snapshot carrying its data. A no-document
                        // result becomes a snapshot with the key but null data. Both pass false
                        // for the two trailing flags.
                        if (document.isFoundDocument()) {
                            return DocumentSnapshot(target.firestore, document.key, document, false, false)
                        } else if (document.isNoDocument()) {
                            return DocumentSnapshot(target.firestore, document.key, null, false, false)
                        } else {
                            Utils.fail("BatchGetDocumentsRequest returned unexpected document type: " + MutableDocument::class.java.canonicalName)
                            throw NullPointerException()
                        }
                    }
                } else {
                    // A failed lookup rethrows the task's exception, so the continuation fails
                    // with that same exception.
                    throw task.getException()
                }
            }

            12 -> {
                target as CoreTransaction
                Objects.requireNonNull(target)
                if (task.isSuccessful()) {
                    val documents = task.getResult() as List<MutableDocument>
                    // Each document's version, or SnapshotVersion.NONE for a missing document, is
                    // checked against the version recorded for its key. For example, if the first
                    // read recorded version 5 and this read returns 6, the read throws ABORTED.
                    // Keys not yet seen are recorded.
                    for (document in documents) {
                        val version = if (document.isFoundDocument()) {
                            document.version
                        } else if (document.isNoDocument()) {
                            SnapshotVersion.NONE
                        } else {
                            Utils.fail("Unexpected document type in transaction: $document")
                            throw NullPointerException()
                        }
                        if (target.readVersions.containsKey(document.key)) {
                            val readVersion = target.readVersions[document.key]
                            if (readVersion != version) {
                                throw FirebaseFirestoreException(
                                    "Document version changed between two reads.",
                                    FirebaseFirestoreException.Code.ABORTED
                                )
                            }
                        } else {
                            target.readVersions[document.key] = version
                        }
                    }
                }
                // The incoming task is returned unchanged. A failed task skips the version checks
                // entirely.
                return task
            }

            else -> {
                target as TaskCompletionSource<Any?>
                // Copies success or failure into target.task, and the continuation itself then
                // returns null.
                if (task.isSuccessful()) {
                    target.task.setResult(task.getResult())
                } else {
                    target.task.setException(task.getException())
                }
            }
        }
        return null
    }

    @Throws(IOException::class)
    override fun sendRequest(input: Any?): Any {
        val backend = target as CctBackend
        input as CctBackend.HttpRequest

        Objects.requireNonNull(backend)
        Logs.info(
            "CctTransportBackend",
            "Making request to: %s",
            input.url
        )
        val connection = input.url.openConnection() as HttpURLConnection
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend.
        connection.connectTimeout = 30000
        connection.readTimeout = backend.readTimeout
        connection.doOutput = true
        // Redirects are not followed automatically. Codes 301, 302 and 307 are returned with their
        // Location so the caller can decide.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"))
        connection.setRequestProperty("Content-Encoding", "gzip")
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = input.apiKey
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey)
        }

        try {
            // The JSON context writes straight into the gzip stream and is closed and flushed
            // inside the inner use block. The use blocks then close the gzip stream, which
            // finishes the compressed output, and then the connection stream.
            connection.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { stream ->
                    val encoder = backend.dataEncoder
                    val requestBody = input.requestBody
                    val writer = BufferedWriter(OutputStreamWriter(stream))
                    val config = (encoder as JsonDataEncoder).config
                    val context = JsonEncoderContext(
                        writer,
                        config.objectEncoders,
                        config.valueEncoders,
                        config.fallbackEncoder,
                        config.ignoreNullValues
                    )
                    context.add(requestBody, false)
                    context.close()
                    context.jsonWriter.flush()
                }
            }
        } catch (e: ConnectException) {
            Logs.error(
                "CctTransportBackend",
                "Couldn't open connection, returning with 500",
                e
            )
            return CctBackend.HttpResponse(500, null, 0L)
        } catch (e: UnknownHostException) {
            Logs.error(
                "CctTransportBackend",
                "Couldn't open connection, returning with 500",
                e
            )
            return CctBackend.HttpResponse(500, null, 0L)
        } catch (e: EncodingException) {
            Logs.error(
                "CctTransportBackend",
                "Couldn't encode request, returning with 400",
                e
            )
            return CctBackend.HttpResponse(
                400,
                null,
                0L
            )
        } catch (e: IOException) {
            Logs.error(
                "CctTransportBackend",
                "Couldn't encode request, returning with 400",
                e
            )
            return CctBackend.HttpResponse(
                400,
                null,
                0L
            )
        }

        val responseCode = connection.responseCode
        Logs.info("CctTransportBackend", "Status Code: %d", responseCode)
        Logs.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"))
        Logs.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"))

        // A redirect response returns its code and the URL from the Location header, with zero
        // wait.
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            val headerField = connection.getHeaderField("Location")
            return CctBackend.HttpResponse(responseCode, URL(headerField), 0L)
        } else if (responseCode != 200) {
            // Any other non-200 code is returned as is, with no URL and zero wait.
            return CctBackend.HttpResponse(responseCode, null, 0L)
        } else {
            return connection.inputStream.use { inputStream ->
                val stream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                    GZIPInputStream(inputStream)
                } else {
                    inputStream
                }
                stream.use {
                    val streamReader = InputStreamReader(it)
                    val logResponse = LogResponse.fromJson(BufferedReader(streamReader)) as AutoLogResponse
                    // The wait before the next request comes from nextRequestWaitMillis in the
                    // parsed JSON body.
                    CctBackend.HttpResponse(responseCode, null, logResponse.nextRequestWaitMillis)
                }
            }
        }
    }

    /**
     * Completes the method-channel call successfully with the event map as its value.
     */
    override fun sendEvent(map: Map<Any?, Any?>) {
        val result = target as MethodChannel.Result
        result.success(map)
    }

    /**
     * Kind 8 installs a freshly fetched App Check token and schedules its refresh. Any other kind
     * subscribes the TopicsSubscriber to the topic named by target.
     */
    override fun then(value: Any?): Task<Any?> {
        when (kind) {
            8 -> {
                target as AppCheckImpl
                val token = value as AppCheckToken
                // The token is handed to the background executor through RunnableAdapter kind 7
                // before being cached in memory.
                target.backgroundExecutor.execute(RunnableAdapter(target, token, 7))
                target.cachedToken = token
                val refreshManager = target.refreshManager
                Objects.requireNonNull(refreshManager)
                val defaultToken = if (token is DefaultToken) {
                    token
                } else {
                    DefaultToken.fromRawToken(token.getToken())
                }
                // The refresh is set for receivedAt plus half the lifetime plus five minutes. For
                // example, a token received at 0 with 3,600,000 ms lifetime gives 1,800,000 +
                // 300,000 = 2,100,000.
                refreshManager.nextRefreshTimeMillis =
                    defaultToken.receivedAtMillis + (defaultToken.expiresInMillis * 0.5).toLong() + 300000L
                // The refresh time is capped at one minute before expiry. For example, with a
                // 400,000 ms lifetime the formula gives 500,000. If the expire time is 400,000,
                // the refresh becomes 340,000.
                if (refreshManager.nextRefreshTimeMillis > defaultToken.getExpireTimeMillis()) {
                    refreshManager.nextRefreshTimeMillis = defaultToken.getExpireTimeMillis() - 60000L
                }
                if (refreshManager.canRefresh()) {
                    val refresher = refreshManager.refresher
                    val nextRefreshTimeMillis = refreshManager.nextRefreshTimeMillis
                    Objects.requireNonNull(refreshManager.clock as Clocks.SystemClock)
                    // scheduleRefresh takes a delay, so the absolute refresh time has the current
                    // wall-clock time subtracted from it.
                    refresher.scheduleRefresh(nextRefreshTimeMillis - System.currentTimeMillis())
                }
                // App Check listeners receive the raw token and token listeners receive a
                // TokenResult. The returned task already holds the token.
                for (listener in target.appCheckListeners) {
                    listener.onAppCheckTokenChanged(token)
                }
                val tokenResult = TokenResult.fromToken(token)
                for (listener in target.tokenListeners) {
                    listener.onTokenChanged(tokenResult)
                }
                return Tasks.forResult(token)
            }

            else -> {
                target as String
                val subscriber = value as TopicsSubscriber
                // Builds a subscribe operation of type "S" for the topic name held in target. The
                // operation is enqueued before a sync is requested, and the task from enqueueing
                // is returned.
                val operation = TopicOperation("S", target)

                Objects.requireNonNull(subscriber)
                val subscribe = subscriber.enqueueOperation(operation)
                subscriber.syncIfNeeded()
                return subscribe
            }
        }
    }

    override fun getValue(): Any? {
        // Runs the scheduled work and returns its result directly.
        target as ScheduledWork
        return target.perform()
    }
}
