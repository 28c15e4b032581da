// Stand-in for the maps SDK's marker-click and snapshot callbacks.
package maps

class GoogleMap {
  fun interface OnMarkerClickListener { fun onMarkerClick(marker: Marker): Boolean }

  interface SnapshotReadyCallback
}
