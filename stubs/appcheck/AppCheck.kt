// Stand-in for the App Check library: token cache and refresh, default tokens, token results, the SafetyNet provider.
package appcheck

import android.content.SharedPreferences
import appcheckapi.AppCheckToken
import clocks.Clocks
import interop.AppCheckTokenListener
import interop.InteropAppCheckTokenProvider
import org.json.JSONObject
import java.util.Base64
import java.util.concurrent.Executor

class AppCheckImpl(val prefs: SharedPreferences, val backgroundExecutor: Executor, val refreshManager: RefreshManager) :
  InteropAppCheckTokenProvider {
  var cachedToken: AppCheckToken? = null
  val appCheckListeners = ArrayList<AppCheckListener>()
  val tokenListeners = ArrayList<AppCheckTokenListener>()
  override fun addAppCheckTokenListener(listener: AppCheckTokenListener) { tokenListeners.add(listener) }
}

fun interface AppCheckListener { fun onAppCheckTokenChanged(token: AppCheckToken) }

class RefreshManager(val refresher: Refresher, var autoRefresh: Boolean) {
  var nextRefreshTimeMillis = 0L
  val clock: Clocks = Clocks.SystemClock()
  fun canRefresh() = autoRefresh
}

class DefaultToken(private val raw: String, val receivedAtMillis: Long, val expiresInMillis: Long) : AppCheckToken {
  override fun getToken() = raw
  fun getExpireTimeMillis() = receivedAtMillis + expiresInMillis
  companion object {
    @JvmStatic fun fromRawToken(raw: String): DefaultToken {
      val claims = JSONObject(String(Base64.getUrlDecoder().decode(raw.split('.')[1])))
      val issued = claims.getLong("iat") * 1000
      return DefaultToken(raw, issued, claims.getLong("exp") * 1000 - issued)
    }
  }
}

class TokenResult(val token: String) {
  companion object { @JvmStatic fun fromToken(token: AppCheckToken) = TokenResult(token.getToken()) }
}

class SafetyNetAppCheckProvider(val apiKey: String)
