// Stand-in for Firestore's App Check token provider: it holds the interop provider and the latest token.
package firestoreauth

import interop.AppCheckTokenListener
import interop.InteropAppCheckTokenProvider

class FirebaseAppCheckTokenProvider {
  var internalAppCheckTokenProvider: InteropAppCheckTokenProvider? = null
  var token: String? = null
  val tokenListener = AppCheckTokenListener { token = it.token }
}
