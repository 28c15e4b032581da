// Stand-in for the App Check library's shortened-name runnable: it stores a new token in the App Check preferences.
package runnables

import appcheck.AppCheckImpl
import appcheckapi.AppCheckToken

class RunnableAdapter(private val a: Any?, private val b: Any?, kind: Int) : Runnable {
  override fun run() { (a as AppCheckImpl).prefs.edit().putString("token", (b as AppCheckToken).getToken()).commit() }
}
