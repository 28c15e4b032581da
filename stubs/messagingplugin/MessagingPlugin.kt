// Stand-in for the Flutter Firebase Messaging plugin: its method channel to Dart and its message-to-map conversion.
package messagingplugin

import channels.MethodChannel

open class MessagingPlugin(val channel: MethodChannel)

object MessagingUtils {
  fun remoteMessageToMap(message: com.google.firebase.messaging.RemoteMessage) =
    mapOf("messageId" to message.messageId, "from" to message.from, "data" to message.data)
}
