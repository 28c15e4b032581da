// Stand-in for the geolocator plugin's location service, with its static field.
package com.baseflow.geolocator

class GeolocatorLocationService { companion object { var C = 0 } }
