/*
 * Holds a loading flag, and a player with swappable media metadata whose wrapping player is
 * itself.
 */
package app.dispatch

import mediacommon.MediaMetadata
import mediacommon.Player

class PlaybackInfo(val isLoading: Boolean)

class ExoPlayerImpl(var mediaMetadata: MediaMetadata) : Player {
  val wrappingPlayer: Player get() = this

  class ComponentListener(@JvmField val `this$0`: ExoPlayerImpl)
}
