// Stand-in for the Firebase libraries' log helpers, writing to Android's log.
package logging

import android.util.Log

object Logger {
  @JvmStatic fun doLog(level: Int, tag: String, format: String, vararg args: Any?) {
    Log.println(if (level == 1) Log.DEBUG else Log.WARN, tag, String.format(format, *args))
  }
}

object Logs {
  @JvmStatic fun info(tag: String, format: String, arg: Any?) { Log.i(tag, String.format(format, arg)) }

  @JvmStatic fun debug(tag: String, format: String, arg: Any?) { Log.d(tag, String.format(format, arg)) }

  @JvmStatic fun error(tag: String, message: String, exception: Throwable) { Log.e(tag, message, exception) }
}
