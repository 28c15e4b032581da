// Stand-in for the firebase_core plugin's background runnable under its other name.
package background

typealias SwitchingRunnable = playback.TaskRunnable
