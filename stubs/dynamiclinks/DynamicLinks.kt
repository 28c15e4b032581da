// Stand-in for the Flutter Firebase Dynamic Links plugin: its channel, cached link and link maps.
package dynamiclinks

import channels.MethodChannel
import linkdata.PendingLinkData

class DynamicLinksPlugin(var channel: MethodChannel?) { var cachedLink: Map<String, Any?>? = null }

object LinkMaps {
  @JvmStatic fun toMap(data: PendingLinkData?): Map<String, Any?>? = data?.link?.let {
    mapOf("url" to it, "android" to mapOf("clickTimestamp" to data.clickTimestamp, "minimumVersion" to data.minimumAppVersion))
  }
}
