// Stand-in for the media player's analytics listener.
package analytics

fun interface AnalyticsListener {
  fun U(eventTime: EventTime)

  class EventTime
}
