// Stand-in for the encoders library's JSON data encoder and its writing context.
package jsonencoding

import android.util.JsonWriter
import encoders.EncodingException
import encoders.ObjectEncoder
import java.io.Writer

class JsonDataEncoder(val config: Config) {
  class Config(
    val objectEncoders: Map<Class<*>, ObjectEncoder>,
    val valueEncoders: Map<Class<*>, ObjectEncoder>,
    val ignoreNullValues: Boolean,
    val fallbackEncoder: ObjectEncoder = ObjectEncoder { value, _ ->
      throw EncodingException("Couldn't find encoder for type " + value.javaClass.name)
    }
  )
}

class JsonEncoderContext(
  writer: Writer,
  private val objectEncoders: Map<Class<*>, ObjectEncoder>,
  private val valueEncoders: Map<Class<*>, ObjectEncoder>,
  private val fallbackEncoder: ObjectEncoder,
  private val ignoreNullValues: Boolean
) {
  val jsonWriter = JsonWriter(writer)

  fun add(value: Any?, asString: Boolean): JsonEncoderContext = apply {
    // Maps, arrays and enums fall through to the encoder lookup here; the encoders library writes
    // those itself.
    when (value) {
      null -> jsonWriter.nullValue()
      is Number -> if (asString) jsonWriter.value(value.toString()) else jsonWriter.value(value)
      is Boolean -> jsonWriter.value(value)
      is String -> jsonWriter.value(value)
      is Iterable<*> -> {
        jsonWriter.beginArray()
        value.forEach { add(it, false) }
        jsonWriter.endArray()
      }
      else -> valueEncoders[value.javaClass]?.encode(value, this) ?: run {
        jsonWriter.beginObject()
        (objectEncoders[value.javaClass] ?: fallbackEncoder).encode(value, this)
        jsonWriter.endObject()
      }
    }
  }

  fun add(name: String, value: Any?): JsonEncoderContext = apply {
    if (value != null || !ignoreNullValues) {
      jsonWriter.name(name)
      add(value, false)
    }
  }

  fun close() = jsonWriter.flush()
}
