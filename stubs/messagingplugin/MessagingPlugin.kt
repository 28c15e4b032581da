// Stand-in for the Flutter Firebase Messaging plugin: its method channel to Dart.
package messagingplugin

import channels.MethodChannel

open class MessagingPlugin(val channel: MethodChannel)
