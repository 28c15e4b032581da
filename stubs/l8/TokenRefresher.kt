// Stand-in for the App Check token refresher, in shortened names: a failed fetch backs off and schedules again.
package l8

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import unnamed.ForwardingCallback

class e_2(val c: ScheduledExecutorService, val b: () -> tasks.Task<*>) {
  var e = -1L
  var d: ScheduledFuture<*>? = null

  fun a() { d?.cancel(false) }

  fun scheduleRefresh(delayMillis: Long) {
    a()
    e = -1L
    d = c.schedule(h.i_2(this, 6), maxOf(0L, delayMillis), TimeUnit.MILLISECONDS)
  }

  fun g() = b().addOnCompleteListener(tasks.CompleteListener {
    if (!it.isSuccessful) ForwardingCallback(this, 0).onFailure(it.exception!!)
  })
}
