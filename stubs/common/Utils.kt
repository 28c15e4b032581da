// Stand-in for the plugins' shared error envelope and assertion helper.
package common

open class FlutterError(val code: String, message: String?, val details: Any?) : RuntimeException(message)

object Utils {
  @JvmStatic fun wrapError(exception: Throwable): ArrayList<Any?> = if (exception is FlutterError) {
    arrayListOf(exception.code, exception.message, exception.details)
  } else {
    arrayListOf(exception.javaClass.simpleName, exception.toString(),
      "Cause: " + exception.cause + ", Stacktrace: " + android.util.Log.getStackTraceString(exception))
  }

  @JvmStatic fun fail(message: String): Nothing = throw AssertionError("INTERNAL ASSERTION FAILED: $message")
}
