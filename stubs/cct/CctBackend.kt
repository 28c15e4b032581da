// Stand-in for the transport library's CCT backend with its HTTP request and response.
package cct

import java.net.URL

class CctBackend(val dataEncoder: Any, val readTimeout: Int) {
  class HttpRequest(val url: URL, val apiKey: String?, val requestBody: Any?)

  data class HttpResponse(val code: Int, val redirectUrl: URL?, val nextRequestMillis: Long)
}
