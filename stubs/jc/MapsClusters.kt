// Stand-in for the Google Maps plugin's clusters controller, conversions, callback api and pigeon messages, in shortened names.
package jc

import java.io.DataInputStream
import java.io.DataOutputStream

class x_2 {
  interface z0_2 : cc.e_2.g

  class a_2(code: String, message: String?, details: Any?) : common.FlutterError(code, message, details)

  class f_2 : flutterchannel.StandardMessageCodec() {
    override fun writeValue(o: DataOutputStream, v: Any?): Unit =
      if (v is g_2) { o.write(129); writeValue(o, listOf(v.a, v.b, v.c, v.d)) } else super.writeValue(o, v)

    override fun readValueOfType(t: Int, i: DataInputStream): Any? = if (t != 129) super.readValueOfType(t, i) else
      (readValue(i) as List<*>).let { g_2(it[0] as String, it[1] as List<Double>, it[2] as List<Double>, it[3] as List<String>) }

    companion object { val d = f_2() }
  }
}

data class g_2(val a: String, val b: List<Double>, val c: List<Double>, val d: List<String>)

class t_2(val a: String, val b: String, val c: Double, val d: Double)

class c_2(val a: channels.Messenger, s: String) { val b = if (s.isEmpty()) "" else ".$s" }

class e_2(val u: c_2)

object f_2 {
  fun d(id: String, cluster: ha.a_2): g_2 {
    val items = cluster.d().map { it as t_2 }
    val lat = items.map { it.c }
    val lng = items.map { it.d }
    return g_2(id, listOf(lat.average(), lng.average()), listOf(lat.min(), lng.min(), lat.max(), lng.max()), items.map { it.a })
  }
}

class j0_2(val r: cc.e_2.g, val n: String, k: Int) : flutterchannel.BasicMessageChannel.Reply<Any?> {
  override fun reply(reply: Any?) = when {
    reply !is List<*> -> r.a(x_2.a_2("channel-error", "Unable to establish connection on channel: '$n'.", ""))
    reply.size > 1 -> r.a(x_2.a_2(reply[0] as String, reply[1] as String?, reply[2]))
    else -> r.success(null)
  }
}
