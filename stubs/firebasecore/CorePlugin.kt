// Stand-in for the Flutter firebase_core plugin: app registry, messages, plugin and reply adapter.
package firebasecore

import common.Utils
import flutterchannel.BasicMessageChannel
import java.util.concurrent.ConcurrentHashMap

typealias CoreReplyResult = ReplyingResult

object CoreMessages {
  interface CoreHostApi

  data class OptionsMessage(val apiKey: String, val appId: String, val projectId: String?)
}

class CorePlugin : CoreMessages.CoreHostApi

class FirebaseApp(val name: String, val options: CoreMessages.OptionsMessage?) {
  @Volatile var dataCollectionEnabled: Boolean? = null

  companion object { val apps = ConcurrentHashMap<String, FirebaseApp>() }
}

class ReplyingResult(private val wrapped: ArrayList<Any?>, private val reply: BasicMessageChannel.Reply<Any?>) {
  fun success(value: Any? = null) {
    wrapped.add(0, value)
    reply.reply(wrapped)
  }

  fun error(exception: Throwable) = reply.reply(Utils.wrapError(exception))
}
