// Stand-in for the transport runtime's event store, recording dropped events in memory, in shortened names.
package o5

class q_2 {
  val a = HashMap<Pair<String?, k5.c_2.a_2>, Long>()

  fun e(count: Int, reason: k5.c_2.a_2, logSource: String?) { a.merge(logSource to reason, count.toLong()) { p, q -> p + q } }

  interface b_2 { fun apply(input: Any?): Any? }

  companion object { val x = "EventStore" }
}
