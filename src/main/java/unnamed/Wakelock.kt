/*
 * Turns the keep-screen-on window flag on or off for the held activity and reports whether it is
 * set. Both calls need a non-null activity.
 */
package unnamed

import android.app.Activity
import android.view.WindowManager

interface ToggleApi { fun toggle(msg: ToggleMessage) }

interface EnabledStatusApi { fun isEnabled(): Boolean }

class ToggleMessage(val enable: Boolean?)

class Wakelock(var activity: Activity?) : ToggleApi, EnabledStatusApi {
  override fun toggle(msg: ToggleMessage) {
    val window = activity!!.window
    // A null enable value throws instead of defaulting to either state.
    if (msg.enable!!) {
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
      window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
  }

  /**
   * Masks the window flags with the keep-screen-on bit, so any nonzero result means the flag is
   * on.
   */
  override fun isEnabled() =
    activity!!.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
}
