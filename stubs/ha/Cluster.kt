// Stand-in for the map clustering library's cluster, in a shortened name.
package ha

open class a_2(val a: Collection<*>) {
  fun e() = a.size

  fun d() = a
}
