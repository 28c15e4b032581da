// Stand-in for the Flutter webview plugin's error envelope under its other name.
package webviewutils

typealias PigeonUtils = webviewutil.WebViewErrors
