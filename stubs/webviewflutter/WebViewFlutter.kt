// Stand-in for the Flutter webview plugin's host APIs, instance manager and asset manager.
package webviewflutter

interface CookieManagerApi

interface AssetManagerApi

class InstanceManager {
  val instances = HashMap<Long, Any>()

  fun addDartCreatedInstance(instance: Any, identifier: Long) { instances[identifier] = instance }
}

class ProxyRegistrar { val instanceManager = InstanceManager() }

class CookieManagerApiBase(val registrar: ProxyRegistrar) : CookieManagerApi

class AssetManagerApiImpl : AssetManagerApi

class FlutterAssetManager { fun getAssetPath(name: String): String? = "flutter_assets/$name" }
