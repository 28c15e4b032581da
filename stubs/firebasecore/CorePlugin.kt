// Stand-in for the Flutter firebase_core plugin: app registry, messages, plugin and reply adapter.
package firebasecore

import common.Utils
import flutterchannel.BasicMessageChannel
import java.util.concurrent.ConcurrentHashMap

typealias CoreReplyResult = ReplyingResult

object CoreMessages {
  interface CoreHostApi

  interface Result : channels.MethodChannel.Result { fun error(error: Throwable?) }

  data class OptionsMessage(val apiKey: String, val appId: String, val projectId: String?)
}

class CorePlugin : CoreMessages.CoreHostApi

class FirebaseApp(val name: String, val options: CoreMessages.OptionsMessage?) {
  @Volatile var dataCollectionEnabled: Boolean? = null

  companion object { val apps = ConcurrentHashMap<String, FirebaseApp>() }
}

class ReplyingResult(private val wrapped: ArrayList<Any?>, private val reply: BasicMessageChannel.Reply<Any?>) :
  googlesignin.SignInMessages.VoidResult, mapview.Messages.Result {
  override fun success(result: Any?) {
    wrapped.add(0, result)
    reply.reply(wrapped)
  }

  override fun error(error: Throwable?) = reply.reply(Utils.wrapError(error!!))
}
