// Stand-in for the maps clustering library's cluster item.
package clustering

interface ClusterItem
