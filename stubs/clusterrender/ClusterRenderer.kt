// Stand-in for the maps clustering library's renderer, its marker caches and item listener.
package clusterrender

import clustering.Cluster
import clustering.ClusterItem
import maps.Marker

class ClusterRenderer(var itemListener: ItemListener?) {
  val markerCache = MarkerCache<ClusterItem>()
  var clusterClickListener: Any? = null
  val clusterMarkerCache = MarkerCache<Cluster>()

  fun render(item: ClusterItem) = Marker().also { markerCache.markerToItem[it] = item }

  class MarkerCache<T> { val markerToItem = HashMap<Marker, T>() }

  fun interface ItemListener { fun onItem(item: ClusterItem?) }
}
