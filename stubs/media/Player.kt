// Stand-in for the audio plugin's player interface and its state listener.
package media

interface Player {
  enum class State { IDLE, BUFFERING, READY, ENDED }

  fun interface Listener { fun onStateChanged(state: State) }
}
