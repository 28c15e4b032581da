// Stand-in for the App Check token refresher: a failed fetch backs off and schedules again.
package appcheck

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import unnamed.ForwardingCallback

class Refresher(val scheduledExecutorService: ScheduledExecutorService, val fetchToken: () -> tasks.Task<*>) {
  var delayAfterFailureSeconds = -1L
  var refreshFuture: ScheduledFuture<*>? = null

  fun cancel() { refreshFuture?.cancel(false) }

  fun scheduleRefresh(delayMillis: Long) {
    cancel()
    delayAfterFailureSeconds = -1L
    refreshFuture = scheduledExecutorService.schedule(RefreshRunnable(this, 6), maxOf(0L, delayMillis), TimeUnit.MILLISECONDS)
  }

  fun onRefresh() = fetchToken().addOnCompleteListener(tasks.CompleteListener {
    if (!it.isSuccessful) ForwardingCallback(this, 0).onFailure(it.exception!!)
  })
}

class RefreshRunnable(val refresher: Any?, kind: Int) : Runnable { override fun run() { (refresher as Refresher).onRefresh() } }
