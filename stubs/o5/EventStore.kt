// Stand-in for the transport runtime's event store base, in shortened names; persistence.SQLiteEventStore extends it.
package o5

abstract class q_2 {
  abstract fun e(count: Int, reason: k5.c_2.a_2, logSource: String?)

  interface b_2 : persistence.SQLiteEventStore.Function<Any?, Any?>
}
