// Stand-in for the firebase_core plugin's background runnables: initialize an app (2), set its data collection flag (6).
package playback

import firebasecore.CoreMessages
import firebasecore.FirebaseApp
import tasks.TaskCompletionSource

@Suppress("UNCHECKED_CAST")
class TaskRunnable(private val a: Any?, private val b: Any?, private val c: Any?, private val d: Any?,
    private val kind: Int) : Runnable {
  constructor(a: Any?, b: Any?, c: Any?, kind: Int) : this(a, b, c, null, kind)

  override fun run() {
    val source = (if (kind == 2) d else c) as TaskCompletionSource<Any?>
    try {
      // An unknown app name throws NoSuchElementException here, not FirebaseApp.getInstance's
      // IllegalStateException.
      source.task.setResult(when (kind) {
        2 -> FirebaseApp.apps.getOrPut(c as String) { FirebaseApp(c, b as CoreMessages.OptionsMessage?) }
        else -> { FirebaseApp.apps.getValue(a as String).dataCollectionEnabled = b as Boolean?; null }
      })
    } catch (e: Exception) {
      source.task.setException(e)
    }
  }
}
