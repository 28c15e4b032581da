// Stand-in for the AndroidX photo picker activity-result contracts.
package pickcontracts

import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import pickrequest.MediaRequest

class PickMedia {
  open class VisualMediaType(val mimeType: String)

  class ImageOnly : VisualMediaType("image/*") { companion object { @JvmField val INSTANCE = ImageOnly() } }

  /**
   * Always uses ACTION_PICK_IMAGES; AndroidX falls back when no photo picker exists.
   */
  fun createIntent(context: Context, request: MediaRequest): Intent =
    Intent(MediaStore.ACTION_PICK_IMAGES).setType(request.mediaType.mimeType)
}

class PickMultipleMedia(private val maxItems: Int) {
  fun createIntent(context: Context, request: MediaRequest): Intent =
    PickMedia().createIntent(context, request).putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems)
}
