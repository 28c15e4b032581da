// Stand-in for the Play services task listeners, continuations and completion source; Task.java holds the task.
package tasks

fun interface OnCompleteListener<T> { fun onComplete(task: Task<T>) }

fun interface CompleteListener { fun onTaskComplete(task: Task<*>) }

fun interface OnSuccessListener<T> { fun onSuccess(result: T) }

fun interface OnFailureListener { fun onFailure(exception: Exception) }

fun interface SuccessListener { fun onEvent(result: Any?) }

fun interface Continuation<T, R> { fun then(task: Task<T>): R }

fun interface SuccessContinuation<T, R> { fun then(value: T): Task<R> }

class TaskCompletionSource<T> { val task = Task<T>() }

object Tasks {
  @JvmStatic fun <T> forResult(value: T): Task<T> = Task<T>().also { it.setResult(value) }
}
