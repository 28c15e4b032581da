/*
 * Builds a result callback that ignores success and logs any error under a tag ending in the API's
 * channel suffix.
 */
package unnamed

import android.util.Log

object CallbackResults {
  fun forApi(api: mapview.Messages.MapsCallbackApi): firebasecore.CoreMessages.Result = object : firebasecore.CoreMessages.Result {
    override fun success(result: Any?) {}

    override fun error(error: Throwable?) { Log.e("MapsCallbackApi${api.messageChannelSuffix}", error?.message, error) }
  }
}
