// Stand-in for the AndroidX context compat helper.
package contextcompat

import android.content.Context

object ContextHelper {
  fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}
