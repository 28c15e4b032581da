// Stand-in for the Flutter embedding's basic message channel, the types that the handlers implement and reply through,
// and its standard message codec.
package flutterchannel

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.nio.ByteBuffer

class BasicMessageChannel<T>(val messenger: channels.Messenger, val name: String, val codec: StandardMessageCodec) {
  fun send(message: Any?, callback: Reply<Any?>?) =
    messenger.send(name, codec.encodeMessage(message)) { callback?.reply(codec.decodeMessage(it)) }

  fun interface MessageHandler<T> { fun onMessage(message: Any?, reply: Reply<Any?>) }

  fun interface Reply<T> { fun reply(reply: T) }
}

/**
 * Same type codes as Flutter's codec, but sizes always take four bytes, numbers are big-endian
 * without alignment, strings use writeUTF and a Float throws, so the bytes differ from the
 * engine's format.
 */
open class StandardMessageCodec {
  fun encodeMessage(value: Any?): ByteBuffer =
    ByteBuffer.wrap(ByteArrayOutputStream().also { writeValue(DataOutputStream(it), value) }.toByteArray())

  fun decodeMessage(message: Any?) = (message as ByteBuffer?)?.let { readValue(DataInputStream(ByteArrayInputStream(it.array()))) }

  fun readValue(input: DataInputStream) = readValueOfType(input.read(), input)

  open fun writeValue(output: DataOutputStream, value: Any?): Unit = when (value) {
    null -> output.write(0)
    true -> output.write(1)
    false -> output.write(2)
    is Int -> { output.write(3); output.writeInt(value) }
    is Long -> { output.write(4); output.writeLong(value) }
    is Double -> { output.write(6); output.writeDouble(value) }
    is String -> { output.write(7); output.writeUTF(value) }
    is ByteArray -> { output.write(8); output.writeInt(value.size); output.write(value) }
    is List<*> -> { output.write(12); output.writeInt(value.size); value.forEach { writeValue(output, it) } }
    is Map<*, *> -> { output.write(13); output.writeInt(value.size); value.forEach { (k, v) -> writeValue(output, k); writeValue(output, v) } }
    else -> throw IllegalArgumentException("Unsupported value: $value")
  }

  open fun readValueOfType(type: Int, input: DataInputStream): Any? = when (type) {
    0 -> null
    1 -> true
    2 -> false
    3 -> input.readInt()
    4 -> input.readLong()
    6 -> input.readDouble()
    7 -> input.readUTF()
    8 -> ByteArray(input.readInt()).also(input::readFully)
    12 -> ArrayList(List(input.readInt()) { readValue(input) })
    13 -> HashMap((1..input.readInt()).associate { readValue(input) to readValue(input) })
    else -> throw IllegalArgumentException("Message corrupted")
  }
}
