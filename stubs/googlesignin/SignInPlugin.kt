// Stand-in for the Flutter google_sign_in plugin's messages, background runner and token callback.
package googlesignin

import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import tasks.Task

typealias SignInReplyResult = firebasecore.ReplyingResult

object SignInMessages { interface SignInApi }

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
  fun runInBackground(task: Callable<*>, callback: kc.a_2.a_3) {
    val future = FutureTask(task)
    executor.execute { future.run(); callback.a(future) }
  }
}

class TokenCallback(delegate: SignInPlugin.Delegate, private val result: SignInReplyResult, recoverAuth: Boolean?,
    accountName: String?) : kc.a_2.a_3 {
  override fun a(future: Future<*>) = try {
    result.success(future.get())
  } catch (e: ExecutionException) {
    result.error(e.cause!!)
  }
}
