// Stand-in for the App Check interop: the provider other Firebase parts register token listeners on.
package interop

import appcheck.TokenResult

fun interface AppCheckTokenListener { fun onTokenChanged(result: TokenResult) }

interface InteropAppCheckTokenProvider { fun addAppCheckTokenListener(listener: AppCheckTokenListener) }
