// Stand-in for Play services' location settings response, result and states.
package locationsettings

class SettingsStates(val gpsUsable: Boolean, val networkUsable: Boolean)

class SettingsResult(val states: SettingsStates?)

class SettingsResponse(val result: SettingsResult)
