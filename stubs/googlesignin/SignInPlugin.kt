// Stand-in for the Flutter google_sign_in plugin's messages, void result, background runner and token callback.
package googlesignin

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import tasks.Task

typealias SignInReplyResult = firebasecore.ReplyingResult

object SignInMessages {
  interface SignInApi

  interface VoidResult : firebasecore.CoreMessages.Result { fun success() = success(null) }

  class FlutterError(code: String, message: String?, details: Any?) : common.FlutterError(code, message, details)
}

class SignInPlugin {
  class Delegate : GoogleSignInPlugin.Delegate(), SignInMessages.SignInApi {
    val taskRunner = TaskRunner(Executors.newCachedThreadPool())

    fun onSignInResult(task: Task<*>) {
      if (!task.isSuccessful()) return finishWithError("sign_in_failed", task.getException().toString())
      pendingOperation.result.success(task.getResult())
      pendingOperation = null
    }
  }
}

class TaskRunner(private val executor: Executor) {
  fun runInBackground(task: Callable<*>, callback: Callback) {
    val future = FutureTask(task)
    executor.execute { future.run(); callback.run(future) }
  }

  fun interface Callback { fun run(future: Future<*>) }
}

class TokenCallback(delegate: SignInPlugin.Delegate, private val result: SignInReplyResult, recoverAuth: Boolean?,
    accountName: String?) : TaskRunner.Callback {
  /**
   * Ignores recoverAuth and passes the raw cause on; the plugin instead may start recovery for
   * UserRecoverableAuthException and otherwise sends a FlutterError coded exception.
   */
  override fun run(future: Future<*>) = try {
    result.success(future.get())
  } catch (e: ExecutionException) {
    result.error(e.cause!!)
  }
}
