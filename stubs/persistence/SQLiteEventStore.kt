// Stand-in for the transport library's SQLite event store, its clock, transport context and dropped-event reasons.
package persistence

import android.database.sqlite.SQLiteDatabase
import app.dispatch.SwitchingCallback
import synchronization.SynchronizationGuard
import unnamed.ForwardingCallback

interface Clock { val time: Long }

data class TransportContext(val backendName: String)

class LogEventDropped { enum class Reason { MESSAGE_TOO_OLD } }

interface EventStore {
  fun cleanUp(): Int
  fun loadActiveContexts(): Iterable<TransportContext>
}

class SQLiteEventStore(val wallClock: Clock, private val maxAgeMs: Long) : EventStore, SynchronizationGuard {
  /**
   * The database lives only in memory here, so events are lost with the process; the transport
   * library keeps them in a file-backed database with more tables and columns.
   */
  val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
    execSQL("CREATE TABLE events(backend_name TEXT, log_source TEXT, timestamp_ms INTEGER)")
    execSQL("CREATE TABLE log_event_dropped(log_source TEXT, reason INTEGER, events_dropped_count INTEGER)")
    execSQL("CREATE TABLE global_log_event_state(last_metrics_upload_ms INTEGER)")
    execSQL("INSERT INTO global_log_event_state VALUES(?)", arrayOf(0))
  }

  fun interface Function<T, U> { fun apply(input: T): U }

  data class Metadata(val key: String, val value: String)

  override fun <T> runCriticalSection(section: SynchronizationGuard.CriticalSection<T>): T {
    db.beginTransaction()
    try {
      return section.execute().also { db.setTransactionSuccessful() }
    } finally {
      db.endTransaction()
    }
  }

  fun recordLogEventDropped(count: Int, reason: LogEventDropped.Reason, logSource: String?) =
    db.execSQL("INSERT INTO log_event_dropped VALUES(?, ?, ?)", arrayOf(logSource, reason.ordinal, count))

  override fun cleanUp(): Int {
    val cutoff = arrayOf((wallClock.time - maxAgeMs).toString())
    db.rawQuery("SELECT COUNT(*), log_source FROM events WHERE timestamp_ms < ? GROUP BY log_source", cutoff)
      .use { ForwardingCallback(this, 0).apply(it) }
    return db.delete("events", "timestamp_ms < ?", cutoff)
  }

  override fun loadActiveContexts() = db.rawQuery("SELECT DISTINCT backend_name FROM events", null).use {
    generateSequence { if (it.moveToNext()) TransportContext(it.getString(0)) else null }.toList()
  }

  fun resetClientMetrics() {
    runCriticalSection { SwitchingCallback(this, 9).apply(db) }
  }
}
