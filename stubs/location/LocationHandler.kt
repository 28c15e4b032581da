// Stand-in for the geolocation plugin's location handler.
package location

import android.location.Location

fun interface LocationHandler { fun onLocation(location: Location?) }
