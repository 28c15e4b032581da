// Stand-in for the maps plugin's controller marker listener.
package mapview

import maps.Marker

class MapController { fun interface MarkerListener { fun onResult(marker: Marker?) } }
