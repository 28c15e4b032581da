// Stand-in for the Firebase Auth internal provider: the signed-in user's id and its token listeners.
package authprovider

class AuthProvider(val uid: String?) {
  val tokenListeners = ArrayList<Runnable>()
  fun addTokenListener(listener: Runnable) { tokenListeners.add(listener) }
}
