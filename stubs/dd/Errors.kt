// Stand-in for the webview plugin's pigeon error wrapper, in shortened names.
package dd

object c_2 { fun d(e: Throwable) = common.Utils.wrapError(e) }
