// Stand-in for the Flutter url_launcher plugin's messages and launcher.
package urllauncher

import android.content.Context
import common.Utils

object UrlLauncherMessages {
  interface UrlLauncherApi

  fun wrapError(exception: Throwable) = Utils.wrapError(exception)
}

class UrlLauncher(val applicationContext: Context) : UrlLauncherMessages.UrlLauncherApi
