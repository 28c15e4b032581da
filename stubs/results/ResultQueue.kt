// Stand-in for the media library's result queue receiver.
package results

import records.Record

class ResultQueue { fun interface Receiver { fun receive(record: Record?) } }
