// Stand-in for the media player's listener set events and consumer.
package mediautil

import mediacommon.FlagSet

class ListenerSet<T> {
  fun interface Event<T> { fun invoke(listener: T) }

  fun interface IterationFinishedEvent<T> { fun invoke(listener: T, flags: FlagSet?) }
}

fun interface Consumer<T> { fun accept(value: T) }
