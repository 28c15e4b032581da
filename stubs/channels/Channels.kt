// Stand-in for the Flutter embedding's platform channels: calls go to the Messenger that the host engine hands in.
package channels

fun interface Messenger { fun send(channel: String, message: Any?, callback: ((Any?) -> Unit)?) }

class BasicMessageChannel {
  fun interface MessageHandler { fun onMethodCall(message: Any?, reply: Reply) }

  fun interface Reply : flutterchannel.BasicMessageChannel.Reply<Any?>
}

class EventChannel {
  fun interface EventSink { fun error(code: String, message: String?, details: Any?) }
}

class MethodChannel(val messenger: Messenger, val name: String) {
  fun invokeMethod(method: String, arguments: Any?, callback: Result?) =
    messenger.send(name, listOf(method, arguments)) { callback?.success(it) }

  fun interface Result { fun success(result: Any?) }
}
