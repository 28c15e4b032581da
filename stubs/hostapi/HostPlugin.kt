// Stand-in for a Flutter host-API plugin: values looked up by key, events sent as maps.
package hostapi

import common.Utils

object HostMessages {
  interface HostApi

  fun wrapError(exception: Throwable) = Utils.wrapError(exception)
}

class HostPlugin : HostMessages.HostApi {
  fun interface MapCallback { fun sendEvent(map: Map<Any?, Any?>) }

  val values = HashMap<String?, Any?>()

  fun handle(key: String?) = values[key]
}
