// Stand-in for the audio plugin's player implementation.
package playback

import media.Player

class PlayerImpl : Player { var state = Player.State.IDLE }
