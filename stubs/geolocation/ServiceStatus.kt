// Stand-in for the geolocation plugin's location service status and position callbacks, and location-to-map conversion.
package geolocation

import android.location.Location
import geoerrors.ErrorCode

interface ServiceStatusCallback {
  fun onServiceResult(enabled: Boolean)

  fun onServiceError(errorCode: ErrorCode)
}

interface ServiceStatusListener : ServiceStatusCallback

fun interface PositionChangedCallback { fun onPositionChanged(location: Location?) }

object LocationMapper {
  fun toHashMap(l: Location?) = l?.run {
    mapOf("latitude" to latitude, "longitude" to longitude, "timestamp" to time, "accuracy" to accuracy.toDouble(),
      "altitude" to altitude, "speed" to speed.toDouble(), "heading" to bearing.toDouble())
  }
}
