/*
 * Adapts one object to many callback interfaces: each method casts target to the type that
 * callback needs and passes the event or result on to it. Only onMessage reads selector, choosing
 * among channel handlers that reply with a one-element list on success or a wrapped error list.
 * The other methods convert results: Futures and Tasks become success or error calls, bitmaps
 * become PNG bytes, cursor rows become dropped-event records, and registration bundles become IDs
 * or IOExceptions. Because the cast happens inside each method, calling a method that does not
 * match target's type throws ClassCastException.
 */
package unnamed

import android.database.Cursor
import android.graphics.Bitmap
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.webkit.HttpAuthHandler
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import appcheck.RefreshRunnable
import appcheck.Refresher
import channels.MethodChannel
import clusterrender.ClusterRenderer
import clustering.Cluster
import com.google.firebase.messaging.RemoteMessage
import common.Utils
import f2.f0_2
import firebasecore.CoreMessages
import flutterchannel.BasicMessageChannel
import geolocation.LocationMapper
import geolocation.PositionChangedCallback
import googlesignin.SignInMessages
import googlesignin.TaskRunner
import i1.y_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import lifecycle.Observer
import maps.GoogleMap
import maps.Marker
import mapview.ClusterManagersController
import mapview.Convert
import mapview.MarkerBuilder
import mapview.Messages
import mediautil.ListenerSet
import messagingplugin.MessagingPlugin
import messagingplugin.MessagingUtils
import app.dispatch.Request
import app.dispatch.RequestSource
import app.dispatch.RequestSpec
import pc.s_2
import persistence.LogEventDropped
import persistence.SQLiteEventStore
import sharedprefs.PrefsMessages
import sharedprefs.PrefsPlugin
import tasks.Continuation
import tasks.OnCompleteListener
import tasks.OnFailureListener
import tasks.Task
import webview.WebChromeClientProxyApi
import webviewflutter.AssetManagerApiImpl
import webviewflutter.CustomViewCallbackApi
import webviewflutter.FlutterAssetManager
import webviewflutter.HttpAuthHandlerApi
import webviewflutter.InstanceManager
import webviewflutter.PermissionRequestApi
import webviewflutter.ProxyRegistrar
import webviewflutter.WebChromeClientApi
import webviewflutter.WebViewClientApi
import webviewflutter.WebViewClientProxyApi
import webviewutil.WebViewErrors

// One callback object standing in for several listener types; for message
// handler calls, [selector] picks the branch that runs.
class ForwardingCallback(
    @JvmField val target: Any?,
    @JvmField val selector: Int,
):
    BasicMessageChannel.MessageHandler<Any?>,
    ListenerSet.Event<Any?>,
    Request.Factory,
    f0_2.a_2,
    PositionChangedCallback,
    SQLiteEventStore.Function<Any?, Any?>,
    OnFailureListener,
    Continuation<Any?, Any?>,
    GoogleMap.OnMarkerClickListener,
    OnCompleteListener<Any?>,
    Observer,
    GoogleMap.SnapshotReadyCallback,
    TaskRunner.Callback,
    s_2.b_2
{
    // Blocks on future.get() until the work finishes, then reports success with no value. An
    // ExecutionException is reported with its cause's message rather than the wrapper's message.
    override fun run(future: Future<*>) {
        val result = target as SignInMessages.VoidResult
        try {
            future.get()
            result.success()
        }
        catch (e: ExecutionException) {
            result.error(
                SignInMessages.FlutterError(
                    "exception",
                    e.cause?.message,
                    null,
                )
            )
        }
        catch (e: InterruptedException) {
            result.error(
                SignInMessages.FlutterError(
                    "exception",
                    e.message,
                    null,
                )
            )
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here; otherwise code further up the stack would not see the interruption.
            Thread.currentThread().interrupt()
        }
    }

    // Walks the cursor forward from its current position and records one MESSAGE_TOO_OLD drop per
    // row, reading column 0 as an int and column 1 as a string. An empty cursor records nothing.
    // The return value is always null.
    override fun apply(input: Any?): Any? {
        val store = target as SQLiteEventStore
        val cursor = input as Cursor
        while (cursor.moveToNext()) {
            store.recordLogEventDropped(
                cursor.getInt(0),
                LogEventDropped.Reason.MESSAGE_TOO_OLD,
                cursor.getString(1),
            )
        }
        return null
    }

    override fun invoke(listener: Any?) {
        val value = target as i1.i_2
        (listener as y_2.d_2).T(value)
    }

    // Each observed RemoteMessage is turned into a map and sent as "Messaging#onMessage" on the
    // plugin's channel. The null third argument means no reply is awaited.
    override fun onChanged(value: Any?) {
        val plugin = target as MessagingPlugin
        val message = value as RemoteMessage
        val map = MessagingUtils.remoteMessageToMap(message)
        plugin.channel.invokeMethod(
            "Messaging#onMessage",
            map,
            null,
        )
    }

    // The location is handed to the mapper unchanged, even when it is null.
    override fun onPositionChanged(location: Location?) {
        val result = target as MethodChannel.Result
        result.success(LocationMapper.toHashMap(location))
    }

    // Copies uri, headers, length and flags from the source and takes the new request's id from
    // source.ids.next(), so each call moves that iterator forward by one.
    fun createRequest(spec: RequestSpec, offset: Long): Request {
        val source = target as RequestSource
        return Request(
            source.uri,
            offset,
            source.headers,
            source.ids.next(),
            source.length,
            spec,
            source.flags,
        )
    }

    // A null bitmap is reported as a snapshot failure. Otherwise the bitmap is encoded as PNG and
    // the bytes are returned.
    fun onSnapshot(bitmap: Bitmap?) {
        val result = target as Messages.Result
        if (bitmap == null) {
            result.error(
                Messages.FlutterError(
                    "Snapshot failure",
                    "Unable to take snapshot",
                    null,
                )
            )
        }
        else {
            val stream = ByteArrayOutputStream()
            // PNG is lossless, so Android ignores the quality argument of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            val bytes = stream.toByteArray()
            // Recycling happens only after toByteArray has copied the encoded data, and the bitmap
            // cannot be drawn after this call.
            bitmap.recycle()
            result.success(bytes)
        }
    }

    // Looks up the cluster that belongs to the clicked marker. A message is sent only when a
    // cluster click listener is set and the cluster has items.
    override fun onMarkerClick(marker: Marker): Boolean {
        val manager = target as ClusterRenderer
        val listener = manager.clusterClickListener
        if (listener != null) {
            val cluster = manager.clusterMarkerCache.markerToItem[marker] as Cluster
            val controller = listener as ClusterManagersController
            // An empty cluster sends nothing. Otherwise the first item names the cluster
            // manager that the cluster belongs to.
            if (cluster.size > 0) {
                val clusterManagerId = (cluster.items.toTypedArray()[0] as MarkerBuilder).clusterManagerId
                val flutterApi = controller.flutterApi
                val clusterMessage = Convert.clusterToPigeon(clusterManagerId, cluster)
                val result = CallbackResults.forApi(flutterApi)
                // The channel name carries flutterApi.messageChannelSuffix, so replies go to the matching
                // Dart instance.
                val channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.onClusterTap${flutterApi.messageChannelSuffix}"
                BasicMessageChannel<Any?>(
                    flutterApi.binaryMessenger,
                    channelName,
                    Messages.PigeonCodec.INSTANCE
                ).send(
                    ArrayList(Collections.singletonList(clusterMessage)),
                    Messages.CallbackReply(
                        result,
                        channelName,
                        2
                    )
                )
            }
        }
        // Always returns false, whether or not a cluster message was sent.
        return false
    }

    // getResult is read only for a successful task. A failed task passes its exception to
    // result.error instead.
    override fun onComplete(task: Task<Any?>) {
        val result = target as CoreMessages.Result
        if (task.isSuccessful()) {
            result.success(task.getResult())
        } else {
            result.error(task.getException())
        }
    }

    // Every branch replies exactly once: listOf(null) or a one-element list holding the value on
    // success, or the wrapped-error list when the action throws.
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (selector) {
            0 -> {
                val api = target as ToggleApi
                val toggleMessage = (message as List<*>)[0] as ToggleMessage
                var list: List<*>
                try {
                    api.toggle(toggleMessage)
                    list = listOf(null)
                }
                catch (e: Throwable){
                    list = Utils.wrapError(e)
                }
                reply.reply(list)
            }
            16 -> {
                val preferences = target as PrefsMessages.PrefsApi
                var list = ArrayList<Any?>()
                val args = message as ArrayList<*>
                val key = args[0] as String?
                val value = (args[1] as Number?)?.toLong()
                try {
                    // If the value is null, value!! throws, and the catch reports it as an error.
                    // On success the reply carries the Boolean returned by the synchronous
                    // commit().
                    list.add(0, (preferences as PrefsPlugin).preferences.edit().putLong(key, value!!).commit())
                }
                catch (e: Throwable) {
                    list = PrefsMessages.wrapError(e)
                }
                reply.reply(list)
            }
            18 -> {
                val registry = target as InstanceManager
                var list: List<*>
                try {
                    // All four maps are cleared together so identifiers and instances stay
                    // consistent. After this, every previously registered identifier is unknown.
                    registry.identifiers.clear()
                    registry.weakInstances.clear()
                    registry.strongInstances.clear()
                    registry.weakReferencesToIdentifiers.clear()
                    list = listOf(null)
                }
                catch (e: Throwable) {
                    list = WebViewErrors.wrapError(e)
                }
                reply.reply(list)
            }
            19 -> {
                // This cast only checks the type. The handler itself acts on the callback taken
                // from the message.
                target as CustomViewCallbackApi
                val callback = (message as List<*>)[0] as WebChromeClient.CustomViewCallback
                var list: List<*>
                try {
                    callback.onCustomViewHidden()
                    list = listOf(null)
                }
                catch (e: Throwable) {
                    list = WebViewErrors.wrapError(e)
                }
                reply.reply(list)
            }
            20 -> {
                target as AssetManagerApiImpl
                val args = message as List<*>
                val assetManager = args[0] as FlutterAssetManager
                val path = args[1] as String
                var list: List<*>
                try {
                    val names: List<*>
                    try {
                        // A null listing becomes an empty list. An IOException is rethrown as a
                        // RuntimeException with the same message, so the outer catch sends it as
                        // an error reply.
                        val entries = assetManager.assetManager.list(path)
                        val listed: List<*>
                        if (entries == null) {
                            listed = arrayListOf<String>()
                        }
                        else {
                            listed = Arrays.asList(*entries)
                        }
                        names = listed
                    }
                    catch (e: IOException) {
                        throw RuntimeException(e.message)
                    }
                    // The names are wrapped once more, so the reply is a one-element list whose
                    // element is the list of names.
                    list = listOf(names)
                }
                catch (e: Throwable) {
                    list = WebViewErrors.wrapError(e)
                }
                reply.reply(list)
            }
            21 -> {
                target as HttpAuthHandlerApi
                val httpAuthHandler = (message as List<*>)[0] as HttpAuthHandler
                var list: List<*>
                try {
                    // Cancels the authentication request the handler belongs to.
                    httpAuthHandler.cancel()
                    list = listOf(null)
                }
                catch (e: Throwable) {
                    list = WebViewErrors.wrapError(e)
                }
                reply.reply(list)
            }
            22 -> {
                target as PermissionRequestApi
                val permissionRequest = (message as List<*>)[0] as PermissionRequest
                var list: List<*>
                try {
                    // Denies the web content's permission request.
                    permissionRequest.deny()
                    list = listOf(null)
                }
                catch (e: Throwable) {
                    list = WebViewErrors.wrapError(e)
                }
                reply.reply(list)
            }
            23 -> {
                target as WebChromeClientApi
                val args = message as List<*>
                val chromeClient = args[0] as WebChromeClientProxyApi.WebChromeClientImpl
                val value = args[1] as Boolean
                var list: List<*>
                try {
                    chromeClient.g = value
                    list = listOf(null)
                }
                catch (e: Throwable) {
                    list = WebViewErrors.wrapError(e)
                }
                reply.reply(list)
            }
            else -> {
                // Handles every selector value not matched above, so any unlisted value ends up
                // here.
                val api = target as WebViewClientApi
                val args = message as List<*>
                val webViewClient = args[0] as WebViewClient
                val value = args[1] as Boolean
                var list: List<*>
                try {
                    val proxyApi = api as WebViewClientProxyApi
                    // The compat client accepts the flag unconditionally. Any other client needs
                    // Android N or later and must be a WebViewClientImpl, or the call is rejected.
                    if (webViewClient is WebViewClientProxyApi.WebViewClientCompatImpl) {
                        webViewClient.returnValueForShouldOverrideUrlLoading = value
                    } else {
                        if (!(proxyApi.pigeonRegistrar as ProxyRegistrar).sdkIsAtLeast(Build.VERSION_CODES.N) ||
                            webViewClient !is WebViewClientProxyApi.WebViewClientImpl) {
                            throw IllegalStateException("This WebViewClient doesn't support setting the returnValueForShouldOverrideUrlLoading.")
                        }
                        webViewClient.returnValueForShouldOverrideUrlLoading = value
                    }
                    list = listOf(null)
                }
                catch (e: Throwable) {
                    list = WebViewErrors.wrapError(e)
                }
                reply.reply(list)
            }
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // A null bundle is treated as the service being unavailable.
        val bundle = task.getResult(IOException::class.java) as Bundle?
        if (bundle == null) {
            throw IOException("SERVICE_NOT_AVAILABLE")
        }
        // Checks run in a fixed order: registration_id, then unregistered, then error. For
        // example, a bundle that holds both registration_id and error returns the id.
        val registrationId = bundle.getString("registration_id")
        if (registrationId != null) {
            return registrationId
        }
        val unregistered = bundle.getString("unregistered")
        if (unregistered != null) {
            return unregistered
        }
        val error = bundle.getString("error")
        // The error "RST" is mapped to INSTANCE_ID_RESET. Any other non-null error string becomes
        // the IOException's message.
        if ("RST" == error) {
            throw IOException("INSTANCE_ID_RESET")
        }
        if (error != null) {
            throw IOException(error)
        }
        // A bundle with none of the three keys is logged with a stack trace and reported as the
        // service being unavailable.
        Log.w("FirebaseMessaging", "Unexpected response: $bundle", Throwable())
        throw IOException("SERVICE_NOT_AVAILABLE")
    }

    // Cancels the pending refresh first so it cannot run alongside the retry. The delay starts at
    // 30 seconds when it is -1 and then doubles up to a cap of 960: 30, 60, 120, 240, 480, then
    // 960, because 480*2 is not below 960.
    override fun onFailure(exception: Exception) {
        val scheduler = target as Refresher
        scheduler.cancel()
        scheduler.delayAfterFailureSeconds = if (scheduler.delayAfterFailureSeconds == -1L) 30L
            else if (scheduler.delayAfterFailureSeconds * 2 < 960L) scheduler.delayAfterFailureSeconds * 2 else 960L
        // The retry handle is kept in refreshFuture, replacing whatever was stored before.
        scheduler.refreshFuture = scheduler.scheduledExecutorService.schedule(
            RefreshRunnable(scheduler, 6),
            scheduler.delayAfterFailureSeconds,
            TimeUnit.SECONDS,
        )
    }
}
