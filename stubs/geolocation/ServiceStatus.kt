// Stand-in for the geolocation plugin's location service status callbacks.
package geolocation

import geoerrors.ErrorCode

interface ServiceStatusCallback {
  fun onServiceResult(enabled: Boolean)

  fun onServiceError(errorCode: ErrorCode)
}

interface ServiceStatusListener : ServiceStatusCallback
