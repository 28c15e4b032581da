// Stand-in for the Firestore overlay: a document's pending local patch (null data: deletion) and its batch.
package mutation

import model.DocumentKey

class Overlay(val largestBatchId: Int, val key: DocumentKey, val data: Map<String, Any?>?)
