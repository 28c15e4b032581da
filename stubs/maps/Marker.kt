// Stand-in for the maps SDK's marker.
package maps

class Marker
