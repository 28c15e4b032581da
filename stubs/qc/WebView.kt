// Stand-in for the webview plugin's proxy apis, registrar base and client subclasses, in shortened names; the instance manager and asset manager are webviewflutter's.
package qc

import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

typealias c_2 = webviewflutter.InstanceManager

class e0_2

typealias i0_2 = webviewflutter.AssetManagerApiImpl

class m0_2

class o0_2

class q0_2

open class h1_2

class z1_2(val a_5: Any?) : h1_2() {
  class a_2 : WebViewClient() {
    var t = false

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = t
  }

  class b_2 : WebViewClient() {
    var b = false

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = b
  }
}

open class i1_2 { fun d(n: Int) = Build.VERSION.SDK_INT >= n }

class n1_2 {
  class b_2 : webview.WebChromeClientProxyApi.WebChromeClientImpl() { var c_4 by this::g }
}

typealias s_2 = webviewflutter.FlutterAssetManager
