package unnamed

import android.util.Log

object CallbackResults {
  fun forApi(api: jc.c_2): cc.e_2.g = object : cc.e_2.g {
    override fun success(result: Any?) {}

    override fun a(error: Throwable?) { Log.e("MapsCallbackApi${api.b}", error?.message, error) }
  }
}
