// Stand-in for the Flutter google_sign_in plugin's background token lookup.
package signintasks

import googlesignin.SignInPlugin
import java.util.UUID
import java.util.concurrent.Callable

class TokenCallable(delegate: SignInPlugin.Delegate, private val accountName: String?, kind: Int) : Callable<String> {
  override fun call() = UUID.nameUUIDFromBytes(accountName!!.toByteArray()).toString()
}
