package unnamed

import android.util.Log

object CallbackResults {
  fun forApi(api: mapview.Messages.MapsCallbackApi): cc.e_2.g = object : cc.e_2.g {
    override fun success(result: Any?) {}

    override fun a(error: Throwable?) { Log.e("MapsCallbackApi${api.messageChannelSuffix}", error?.message, error) }
  }
}
