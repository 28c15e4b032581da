// Stand-in for the transport library's retry helper's request function.
package retries

import java.io.IOException

class Retries { fun interface Function { @Throws(IOException::class) fun sendRequest(input: Any?): Any } }
