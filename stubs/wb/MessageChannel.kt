// Stand-in for the Flutter embedding's basic message channel, standard message codec and result, in shortened names.
package wb

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

class a_2(val m: channels.Messenger, val n: String, val k: b_2) {
  fun a(message: Any?, callback: e_2?) = m.send(n, k.e(message)) { callback?.f(k.g(it)) }

  interface d_2 { fun i(message: Any?, reply: e_2) }

  fun interface e_2 : flutterchannel.BasicMessageChannel.Reply<Any?> {
    fun f(reply: Any?)

    override fun reply(reply: Any?) = f(reply)
  }
}

open class b_2 {
  fun e(v: Any?): ByteBuffer = ByteBuffer.wrap(ByteArrayOutputStream().also { w(DataOutputStream(it), v) }.toByteArray())

  fun g(b: Any?) = (b as ByteBuffer?)?.let { r(DataInputStream(ByteArrayInputStream(it.array()))) }

  fun r(i: DataInputStream) = r(i.read(), i)

  open fun w(o: DataOutputStream, v: Any?): Unit = when (v) {
    null -> o.write(0)
    true -> o.write(1)
    false -> o.write(2)
    is Int -> { o.write(3); o.writeInt(v) }
    is Long -> { o.write(4); o.writeLong(v) }
    is Double -> { o.write(6); o.writeDouble(v) }
    is String -> { o.write(7); o.writeUTF(v) }
    is ByteArray -> { o.write(8); o.writeInt(v.size); o.write(v) }
    is List<*> -> { o.write(12); o.writeInt(v.size); v.forEach { w(o, it) } }
    is Map<*, *> -> { o.write(13); o.writeInt(v.size); v.forEach { (k, x) -> w(o, k); w(o, x) } }
    else -> throw IllegalArgumentException("Unsupported value: $v")
  }

  open fun r(t: Int, i: DataInputStream): Any? = when (t) {
    0 -> null
    1 -> true
    2 -> false
    3 -> i.readInt()
    4 -> i.readLong()
    6 -> i.readDouble()
    7 -> i.readUTF()
    8 -> ByteArray(i.readInt()).also(i::readFully)
    12 -> ArrayList(List(i.readInt()) { r(i) })
    13 -> HashMap((1..i.readInt()).associate { r(i) to r(i) })
    else -> throw IllegalArgumentException("Message corrupted")
  }
}

class c_2 { fun interface b_2 : channels.MethodChannel.Result }
