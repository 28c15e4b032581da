// Stand-in for the Flutter webview plugin's error envelope.
package webviewutil

import common.Utils

object WebViewErrors { fun wrapError(exception: Throwable): List<Any?> = Utils.wrapError(exception) }
