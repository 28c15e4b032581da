// Stand-in for the geolocator plugin's location callback and location-to-map conversion, in shortened names.
package a5

import android.location.Location

interface q_2 { fun d(location: Location?) }

object k_2 {
  fun a(l: Location?) = l?.run {
    mapOf("latitude" to latitude, "longitude" to longitude, "timestamp" to time, "accuracy" to accuracy.toDouble(),
      "altitude" to altitude, "speed" to speed.toDouble(), "heading" to bearing.toDouble())
  }
}
