// Stand-in for the AndroidX activity compat helper.
package activitycompat

import android.app.Activity

object ActivityHelper {
  fun requestPermissions(activity: Activity, permissions: Array<String>, requestCode: Int) =
    activity.requestPermissions(permissions, requestCode)
}
