// Stand-in for the maps clustering library's cluster and cluster item.
package clustering

interface ClusterItem

open class Cluster(val items: Collection<*>) { val size get() = items.size }
