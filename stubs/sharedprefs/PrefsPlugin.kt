// Stand-in for the Flutter shared_preferences plugin's messages and plugin.
package sharedprefs

import android.content.SharedPreferences
import common.Utils

object PrefsMessages {
  interface PrefsApi

  fun wrapError(exception: Throwable) = Utils.wrapError(exception)
}

class PrefsPlugin(val preferences: SharedPreferences) : PrefsMessages.PrefsApi
