// Stand-in for the transport library's uploader, work initializer, in-memory work scheduler and scheduled work.
package scheduling

import persistence.EventStore
import persistence.SQLiteEventStore
import persistence.TransportContext

class Uploader(val clientHealthMetricsStore: SQLiteEventStore)

class WorkScheduler {
  val scheduled = ArrayList<Pair<TransportContext, Int>>()

  fun schedule(context: TransportContext, attempt: Int) {
    scheduled += context to attempt
  }
}

class WorkInitializer(val store: EventStore, val scheduler: WorkScheduler)

fun interface ScheduledWork { fun perform(): Any? }
