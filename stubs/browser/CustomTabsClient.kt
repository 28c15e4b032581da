// Stand-in for the AndroidX custom tabs client's package lookup.
package browser

import android.content.Context
import android.content.Intent
import android.net.Uri

object CustomTabsClient {
  fun getPackageName(context: Context, packages: List<String>?, ignoreDefault: Boolean): String? {
    val manager = context.packageManager
    val candidates = ArrayList(packages.orEmpty())
    val default = manager.resolveActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://")), 0)?.activityInfo?.packageName
    if (!ignoreDefault && default != null && default !in candidates) candidates.add(0, default)
    return candidates.firstOrNull {
      manager.resolveService(Intent("android.support.customtabs.action.CustomTabsService").setPackage(it), 0) != null
    }
  }
}
