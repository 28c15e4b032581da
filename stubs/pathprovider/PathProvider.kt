// Stand-in for the Flutter path_provider plugin's messages and plugin.
package pathprovider

import android.content.Context
import common.Utils

typealias PathPlugin = PathProviderPlugin

object PathProviderMessages {
  interface PathProviderApi

  fun wrapError(exception: Throwable) = Utils.wrapError(exception)
}

object PathMessages {
  interface PathApi : PathProviderMessages.PathProviderApi

  fun wrapError(exception: Throwable) = Utils.wrapError(exception)
}

class PathProviderPlugin : PathMessages.PathApi { lateinit var context: Context }
