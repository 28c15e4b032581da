// Stand-in for the Flutter webview plugin's host APIs, registrar, instance manager and asset manager.
package webviewflutter

import android.content.res.AssetManager
import java.lang.ref.WeakReference
import java.util.WeakHashMap

interface CookieManagerApi

interface AssetManagerApi

class InstanceManager {
  val b = WeakHashMap<Any, Long>()
  val c = HashMap<Long, WeakReference<Any>>()
  val d = HashMap<Long, Any>()
  val f = HashMap<WeakReference<Any>, Long>()

  fun addDartCreatedInstance(instance: Any, identifier: Long) {
    val reference = WeakReference(instance)
    b[instance] = identifier
    c[identifier] = reference
    d[identifier] = instance
    f[reference] = identifier
  }
}

class ProxyRegistrar : qc.i1_2() { val instanceManager = InstanceManager() }

class CookieManagerApiBase(val registrar: ProxyRegistrar) : CookieManagerApi

class AssetManagerApiImpl : AssetManagerApi

class FlutterAssetManager(val a: AssetManager) { fun getAssetPath(name: String): String? = "flutter_assets/$name" }
