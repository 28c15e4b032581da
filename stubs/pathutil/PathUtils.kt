// Stand-in for the Flutter embedding's path helper.
package pathutil

import android.content.Context

object PathUtils {
  fun getDirectory(context: Context): String? = context.getDir("flutter", Context.MODE_PRIVATE).path
}
