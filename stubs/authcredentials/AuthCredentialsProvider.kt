// Stand-in for Firestore's auth credentials provider, following the current auth provider's user.
package authcredentials

import authprovider.AuthProvider
import firestoreutil.Listener

class AuthCredentialsProvider(var authProvider: AuthProvider) {
  var tokenCounter = 0
  var changeListener: Listener<String?>? = null
  fun getUser() = authProvider.uid
  val tokenListener = Runnable { tokenCounter++; changeListener?.onValue(getUser()) }
}
