// Stand-in for the map clustering library's cluster renderer and its marker-to-cluster cache, in shortened names.
package ja

class b_2 {
  var q: Any? = null
  val n = c_2()
}

class c_2 { val b = HashMap<Any?, Any?>() }
