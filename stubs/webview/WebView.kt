// Stand-in for the Flutter webview plugin's proxy types: scroll point and chrome client.
package webview

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

data class WebViewPoint(val x: Long, val y: Long)

class WebChromeClientProxyApi {
  open class WebChromeClientImpl : WebChromeClient() {
    var g = false

    override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?) = g
  }
}
