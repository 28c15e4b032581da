// Stand-in for the media player's common player interface, its event flags and metadata.
package mediacommon

class FlagSet(private vararg val flags: Int) { fun contains(flag: Int) = flag in flags }

class MediaMetadata

interface Player {
  interface Listener {
    fun onLoadingChanged(isLoading: Boolean) {}

    fun onIsLoadingChanged(isLoading: Boolean) {}

    fun onEvents(player: Player, events: Events) {}

    fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {}
  }

  class Events(private val flags: FlagSet?) { fun contains(event: Int) = flags?.contains(event) == true }
}
