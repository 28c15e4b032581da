// Stand-in for the transport library's CCT log response, read from JSON.
package cctmodel

import java.io.Reader
import org.json.JSONObject

abstract class LogResponse {
  companion object {
    @JvmStatic fun fromJson(reader: Reader): LogResponse =
      AutoLogResponse(JSONObject(reader.readText()).optLong("nextRequestWaitMillis"))
  }
}

class AutoLogResponse(val nextRequestWaitMillis: Long) : LogResponse()
