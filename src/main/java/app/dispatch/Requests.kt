/*
 * Describes a request by URI, offset, headers, id, length, spec and flags, while each source
 * numbers its requests from its own counter.
 */
package app.dispatch

import android.net.Uri

class RequestSource(val uri: Uri, val headers: Map<String, String>, val length: Long, val flags: Int) {
  val ids = IdSequence()

  class IdSequence {
    private var last = 0L

    // Pre-increments, so the first id is 1 and each later call returns one more.
    fun next() = ++last
  }
}

data class Request(val uri: Uri, val offset: Long, val headers: Map<String, String>, val id: Long, val length: Long, val spec: RequestSpec, val flags: Int) {
  interface Factory
}

class RequestSpec
