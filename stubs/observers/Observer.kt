// Stand-in for the observer the messaging plugin registers for token refreshes.
package observers

fun interface Observer { fun onTokenRefresh(value: Any?) }
