// Stand-in for Play services' API client, pending results, responses and their conversion to tasks.
package gmsinternal

import tasks.OnCompleteListener
import tasks.Task
import java.util.concurrent.Executor

class GoogleApiClient(private val executor: Executor) {
  fun <T : Runnable> enqueue(call: T): T = call.also { executor.execute(it) }
}

abstract class PendingResult<R> : Task<R>(), Runnable

open class Response<R> { var result: R? = null }

class ResponseConverter<R, T>(private val response: T) {
  @Suppress("UNCHECKED_CAST")
  fun convert(result: R): T = response.also { (it as Response<R>).result = result }
}

object PendingResultUtil {
  /**
   * Always succeeds; Play services sets an ApiException on a failed status.
   */
  @JvmStatic fun <R, T> toTask(pending: PendingResult<R>, converter: ResponseConverter<R, T>): Task<T> =
    Task<T>().also { task -> pending.addOnCompleteListener(OnCompleteListener { task.setResult(converter.convert(it.result)) }) }
}
