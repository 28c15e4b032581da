package app.dispatch

import analytics.AnalyticsListener
import android.database.DatabaseUtils
import android.database.MatrixCursor
import android.location.Location
import location.LocationHandler
import mediacommon.FlagSet
import mediacommon.MediaMetadata
import mediacommon.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import persistence.Clock
import persistence.SQLiteEventStore
import persistence.SQLiteEventStore.Metadata
import persistence.TransportContext
import records.Record
import results.ResultQueue
import scheduling.Uploader
import scheduling.WorkInitializer
import scheduling.WorkScheduler

@RunWith(RobolectricTestRunner::class)
class SwitchingCallbackTransportTest {
  private val store = SQLiteEventStore(object : Clock { override val time = 50_000L }, 10_000L)
  private val got = ArrayList<Any?>()
  private val listener = object : Player.Listener {
    override fun onLoadingChanged(isLoading: Boolean) { got += "loading $isLoading" }
    override fun onIsLoadingChanged(isLoading: Boolean) { got += "isLoading $isLoading" }
    override fun onEvents(player: Player, events: Player.Events) { got.add(listOf(player, events.contains(7), events.contains(4))) }
    override fun H(mediaMetadata: MediaMetadata) { got += mediaMetadata }
  }

  @After fun close() = store.db.close()

  private fun event(backend: String, source: String, time: Long) =
    store.db.execSQL("INSERT INTO events VALUES(?,?,?)", arrayOf<Any>(backend, source, time))

  private fun query(sql: String) = DatabaseUtils.longForQuery(store.db, sql, null)

  private fun assertMetricsReset() {
    assertEquals(0L, query("SELECT COUNT(*) FROM log_event_dropped"))
    assertEquals(50_000L, query("SELECT last_metrics_upload_ms FROM global_log_event_state"))
  }

  @Test fun acceptHandsRecordToReceiver() {
    val record = Record()
    SwitchingCallback(ResultQueue.Receiver { got += it }, 0).accept(record)
    assertEquals(listOf(record), got)
  }

  @Test fun applyResetsClientMetrics() {
    store.db.execSQL("INSERT INTO log_event_dropped VALUES('s', 1, 3)")
    SwitchingCallback(store, 9).apply(store.db)
    assertMetricsReset()
  }

  @Test fun applyGroupsMetadataRowsById() {
    val index = HashMap<Long, MutableSet<Metadata>>()
    MatrixCursor(arrayOf("id", "key", "value")).use { cursor ->
      listOf(arrayOf<Any>(1L, "a", "x"), arrayOf<Any>(1L, "b", "y"), arrayOf<Any>(2L, "a", "x")).forEach(cursor::addRow)
      SwitchingCallback(index, 0).apply(cursor)
    }
    assertEquals(mapOf(1L to setOf(Metadata("a", "x"), Metadata("b", "y")), 2L to setOf(Metadata("a", "x"))), index)
  }

  @Test fun invokeReportsLoading() {
    SwitchingCallback(PlaybackInfo(true), 1).invoke(listener)
    assertEquals(listOf("loading true", "isLoading true"), got)
  }

  @Test fun invokeReportsMediaMetadataOfOwningPlayer() {
    val player = ExoPlayerImpl(MediaMetadata())
    SwitchingCallback(ExoPlayerImpl.ComponentListener(player), 2).invoke(listener)
    assertEquals(listOf(player.L), got)
  }

  @Test fun invokeReportsEventTimeToAnalytics() {
    val eventTime = AnalyticsListener.EventTime()
    SwitchingCallback(eventTime, 0).invoke(AnalyticsListener { got += it })
    assertEquals(listOf(eventTime), got)
  }

  @Test fun invokeWithFlagsSendsEvents() {
    val player = ExoPlayerImpl(MediaMetadata())
    SwitchingCallback(player, 0).invoke(listener, FlagSet(3, 7))
    assertEquals(listOf(listOf(player.wrappingPlayer, true, false)), got)
  }

  @Test fun onSuccessForwardsLocation() {
    val location = Location("gps")
    SwitchingCallback(LocationHandler { got += it }, 5).onSuccess(location)
    assertEquals(listOf(location), got)
  }

  @Test fun executeCleansUpExpiredEvents() {
    event("a", "s", 1_000L)
    event("a", "s", 2_000L)
    event("b", "t", 45_000L)
    assertEquals(2, store.runCriticalSection(SwitchingCallback(store, 6)))
    assertEquals(1L, query("SELECT COUNT(*) FROM events"))
    assertEquals(2L, query("SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 's'"))
  }

  @Test fun executeResetsUploaderClientMetrics() {
    store.db.execSQL("INSERT INTO log_event_dropped VALUES('s', 1, 3)")
    SwitchingCallback(Uploader(store), 7).execute()
    assertMetricsReset()
  }

  @Test fun executeSchedulesActiveContexts() {
    event("a", "s", 1L)
    event("a", "s", 2L)
    event("b", "s", 3L)
    val scheduler = WorkScheduler()
    SwitchingCallback(WorkInitializer(store, scheduler), 0).execute()
    assertEquals(setOf(TransportContext("a") to 1, TransportContext("b") to 1), scheduler.scheduled.toSet())
  }
}
