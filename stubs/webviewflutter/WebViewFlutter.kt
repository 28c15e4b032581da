// Stand-in for the Flutter webview plugin's host APIs, registrar, instance manager, asset manager and web view clients.
package webviewflutter

import android.content.res.AssetManager
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.lang.ref.WeakReference
import java.util.WeakHashMap

interface CookieManagerApi

interface AssetManagerApi

class CustomViewCallbackApi

class HttpAuthHandlerApi

class PermissionRequestApi

class WebChromeClientApi

open class WebViewClientApi

class InstanceManager {
  val identifiers = WeakHashMap<Any, Long>()
  val weakInstances = HashMap<Long, WeakReference<Any>>()
  val strongInstances = HashMap<Long, Any>()
  val weakReferencesToIdentifiers = HashMap<WeakReference<Any>, Long>()

  fun addDartCreatedInstance(instance: Any, identifier: Long) {
    val reference = WeakReference(instance)
    identifiers[instance] = identifier
    weakInstances[identifier] = reference
    strongInstances[identifier] = instance
    weakReferencesToIdentifiers[reference] = identifier
  }
}

class ProxyRegistrar {
  val instanceManager = InstanceManager()

  fun sdkIsAtLeast(version: Int) = Build.VERSION.SDK_INT >= version
}

class CookieManagerApiBase(val registrar: ProxyRegistrar) : CookieManagerApi

class AssetManagerApiImpl : AssetManagerApi

/**
 * This stub always prefixes flutter_assets/ and never returns null, unlike the plugin, which
 * resolves names through Flutter's asset lookup.
 */
class FlutterAssetManager(val assetManager: AssetManager) { fun getAssetPath(name: String): String? = "flutter_assets/$name" }

/**
 * These clients only return the flag, whereas the plugin's also report each load request to Dart.
 */
class WebViewClientProxyApi(val pigeonRegistrar: Any?) : WebViewClientApi() {
  class WebViewClientCompatImpl : WebViewClient() {
    var returnValueForShouldOverrideUrlLoading = false

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = returnValueForShouldOverrideUrlLoading
  }

  class WebViewClientImpl : WebViewClient() {
    var returnValueForShouldOverrideUrlLoading = false

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = returnValueForShouldOverrideUrlLoading
  }
}
