// Stand-in for the Flutter embedding's message channel types that the handlers implement and reply through.
package flutterchannel

class BasicMessageChannel<T> {
  fun interface MessageHandler<T> { fun onMessage(message: Any?, reply: Reply<Any?>) }

  fun interface Reply<T> { fun reply(reply: T) }
}
