// Stand-in for the webview plugin's instance manager, proxy apis, registrar and client subclasses, in shortened names.
package qc

import android.content.res.AssetManager
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.WeakHashMap

class c_2 {
  val b = WeakHashMap<Any, Long>()
  val c = HashMap<Long, Any>()
  val d = HashMap<Long, Any>()
  val f = HashMap<Any, Long>()
}

class e0_2

class i0_2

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

class i1_2 { fun d(n: Int) = Build.VERSION.SDK_INT >= n }

class n1_2 {
  class b_2 : WebChromeClient() {
    var c_4 = false

    override fun onShowFileChooser(v: WebView?, c: ValueCallback<Array<Uri>>?, p: FileChooserParams?) = c_4
  }
}

class s_2(val a: AssetManager)
