// Stand-in for the encoders library's object encoder and encoding failure.
package encoders

import jsonencoding.JsonEncoderContext

fun interface ObjectEncoder { fun encode(value: Any, context: JsonEncoderContext) }

class EncodingException(message: String) : RuntimeException(message)
