/*
 * Routes a finished task to a reply result. The adapter takes an untyped task, casts it, and
 * passes it to the listener. The listener sends the task's result on success or its exception on
 * failure.
 */
package unnamed

import firebasecore.ReplyingResult
import tasks.CompleteListener
import tasks.OnCompleteListener
import tasks.Task

class SwitchingCompleteListener(private val target: Any?, kind: Int) : OnCompleteListener<Any?> {
  override fun onComplete(task: Task<Any?>) {
    // The target must be a ReplyingResult; any other object throws ClassCastException when the
    // task completes.
    val result = target as ReplyingResult
    if (task.isSuccessful) result.success(task.result) else result.error(task.exception)
  }
}

class CallbackAdapter(target: Any?, kind: Int) : CompleteListener {
  private val listener = SwitchingCompleteListener(target, kind)

  @Suppress("UNCHECKED_CAST")
  override fun onTaskComplete(task: Task<*>) = listener.onComplete(task as Task<Any?>)
}
