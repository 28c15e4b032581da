package app.dispatch

import android.net.Uri

class k0_2(val u: Uri, val v: Map<String, String>, val L: Long, val w: Int) {
  val x = a_2()

  class a_2 {
    private var n = 0L

    fun c() = ++n
  }
}

data class r0_2(val uri: Uri, val offset: Long, val headers: Map<String, String>, val id: Long, val length: Long, val spec: s0_2, val flags: Int) {
  interface a_2
}

class s0_2
