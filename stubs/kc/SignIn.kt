// Stand-in for the Google sign-in plugin's background-task callback, void result and error, in shortened names.
package kc

class a_2 { fun interface a_3 { fun a(future: java.util.concurrent.Future<*>) } }

class e_2 {
  interface h_2 : cc.e_2.g { fun b() = success(null) }

  class a_2(code: String, message: String?, details: Any?) : common.FlutterError(code, message, details)
}
