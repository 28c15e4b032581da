// Stand-in for the Flutter image_picker plugin: delegate, resizer, messages and plugin.
package imagepicker

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import common.FlutterError
import common.Utils
import java.io.File

typealias PickerResult = firebasecore.ReplyingResult
typealias ImagePickerPlugin = PickerPlugin

class PendingCallState(val imageOptions: PickerMessages.MediaOptions?, val result: PickerResult)

class ImageResizer {
  fun resizeImageIfNeeded(path: String, maxWidth: Double?, maxHeight: Double?, quality: Int): String? {
    val image = BitmapFactory.decodeFile(path)
    val scale = minOf(1.0, (maxWidth ?: 1e9) / image.width, (maxHeight ?: 1e9) / image.height)
    // Returns the path unchanged whenever no shrinking is needed, even if quality is below 100;
    // the image_picker plugin re-encodes the image in that case too.
    if (scale == 1.0) return path
    val file = File(File(path).parentFile, "scaled_" + File(path).name)
    file.outputStream().use {
      Bitmap.createScaledBitmap(image, (image.width * scale).toInt(), (image.height * scale).toInt(), true)
        .compress(Bitmap.CompressFormat.JPEG, quality, it)
    }
    return file.path
  }
}

open class PickerDelegate(val activity: Activity) {
  class ActivityPermissionManager(val activity: Activity)

  val permissionManager = ActivityPermissionManager(activity)
  val pendingCallStateLock = Any()
  var pendingCallState: PendingCallState? = null
  val imageResizer = ImageResizer()
  var useFrontCamera = false
  var lostResult: List<String?>? = null

  fun setPendingCall(imageOptions: PickerMessages.MediaOptions?, videoOptions: Any?, result: PickerResult) =
    synchronized(pendingCallStateLock) {
      // videoOptions is dropped here; the image_picker plugin's delegate keeps it in the pending
      // call state.
      if (pendingCallState != null) false else { pendingCallState = PendingCallState(imageOptions, result); true }
    }

  fun finishWithAlreadyActive(result: PickerResult) =
    result.error(PickerMessages.PickerError("already_active", "Image picker is already active", null))

  fun needsCameraPermission() = activity.packageManager
    .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
    .requestedPermissions?.contains(android.Manifest.permission.CAMERA) == true

  fun launchCamera() {
    val file = File.createTempFile("image_picker", ".jpg", activity.cacheDir)
    activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
      .putExtra("android.intent.extras.CAMERA_FACING", if (useFrontCamera) 1 else 0), 2343)
  }

  fun finishWithSuccess(path: String?) {
    val state = synchronized(pendingCallStateLock) { pendingCallState.also { pendingCallState = null } }
    if (state == null) lostResult = listOf(path) else state.result.success(listOf(path))
  }
}

class ImagePickerDelegate(activity: Activity) : PickerDelegate(activity) {
  fun interface OnPathReadyListener { fun onPathReady(path: String) }
}

object ImagePickerMessages {
  interface ImagePickerApi

  fun wrapError(exception: Throwable) = Utils.wrapError(exception)
}

class PickerMessages {
  interface PickerApi : ImagePickerMessages.ImagePickerApi

  enum class SourceType { CAMERA, GALLERY }

  enum class SourceCamera { REAR, FRONT }

  class SourceSpec(val type: SourceType, val camera: SourceCamera?)

  class MediaOptions(val maxWidth: Double?, val maxHeight: Double?, val quality: Long)

  class GeneralOptions(val allowMultiple: Boolean, val usePhotoPicker: Boolean, val limit: Long?)

  class PickerError(code: String, message: String?, details: Any?) : FlutterError(code, message, details)
}

class PickerPlugin(private val delegate: PickerDelegate?) : PickerMessages.PickerApi {
  fun getDelegate() = delegate

  fun setCameraDevice(delegate: PickerDelegate, source: PickerMessages.SourceSpec?) {
    delegate.useFrontCamera = source?.camera == PickerMessages.SourceCamera.FRONT
  }

  fun retrieveLostResults() = delegate!!.run { lostResult.also { lostResult = null } }
}

object PickerUtils {
  fun getLimit(options: PickerMessages.GeneralOptions) = options.limit?.toInt() ?: MediaStore.getPickImagesMaxLimit()
}
