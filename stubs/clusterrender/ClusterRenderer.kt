// Stand-in for the maps clustering library's renderer, its marker cache and item listener.
package clusterrender

import clustering.ClusterItem
import maps.Marker

class ClusterRenderer(var itemListener: ItemListener?) {
  val markerCache = MarkerCache()

  fun render(item: ClusterItem) = Marker().also { markerCache.markerToItem[it] = item }

  class MarkerCache { val markerToItem = HashMap<Marker, ClusterItem>() }

  fun interface ItemListener { fun onItem(item: ClusterItem?) }
}
