// Stand-in for the Firebase messaging plugin, its method channel and message-to-map conversion, in shortened names.
package hc

import channels.MethodChannel

class f_2(m: channels.Messenger) : messagingplugin.MessagingPlugin(MethodChannel(m, "plugins.flutter.io/firebase_messaging")) {
  val t = g_2(channel)
}

class g_2(val c: MethodChannel) {
  fun a(method: String, arguments: Any?, callback: MethodChannel.Result?) = c.invokeMethod(method, arguments, callback)
}

object h_2 { fun b(m: z9.w_2) = mapOf("messageId" to m.a, "from" to m.b, "data" to m.c) }
