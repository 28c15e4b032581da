// Stand-in for the App Check token refresher: fetches a token, its failures go to the failure listener.
package l8

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

class e_2(val c: ScheduledExecutorService, val b: () -> tasks.Task<*>) {
  var e = -1L
  var d: ScheduledFuture<*>? = null
  var f: s7.e_2? = null

  fun a() { d?.cancel(false) }

  fun g() = b().addOnCompleteListener(tasks.CompleteListener { if (it.isSuccessful) e = -1L else f?.k(it.exception!!) })
}
