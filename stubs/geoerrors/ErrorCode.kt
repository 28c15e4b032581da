// Stand-in for the geolocation plugin's error codes and error callback.
package geoerrors

enum class ErrorCode(private val code: String, private val description: String) {
  locationServicesDisabled("LOCATION_SERVICES_DISABLED", "Location services are disabled.");

  fun toDescription() = description

  override fun toString() = code
}

fun interface ErrorCallback { fun onError(errorCode: ErrorCode) }
