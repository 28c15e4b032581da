// Stand-in for the shortened-name task types of the messaging and core plugins; tasks.Task implements i_2.
package s7

interface i_2 {
  fun q(): Boolean
  fun m(): Any?
  fun l(): Exception?
  @Throws(Throwable::class) fun n(type: Class<out Throwable>): Any?
}

interface a_2 { fun j(task: i_2): Any? }

interface d_2 { fun h(task: i_2) }

interface e_2 { fun k(exception: Exception) }
