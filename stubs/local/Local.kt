// Stand-in for the Firestore local store: in-memory caches, the index manager and the index backfiller.
package local

import firestoreutil.Supplier
import model.AutoValue_FieldIndex_IndexOffset
import model.DocumentKey
import model.FieldIndex.IndexOffset
import model.MutableDocument
import model.SnapshotVersion
import mutation.Overlay
import java.util.TreeMap

class IndexBackfiller(val indexManagerOfCurrentUser: Supplier<IndexManager>,
  val localDocumentsViewOfCurrentUser: Supplier<LocalDocumentsView>, val maxDocumentsToProcess: Int)

class IndexManager {
  val groups = LinkedHashSet<String>()
  val offsets = HashMap<String, IndexOffset>()
  val entries = TreeMap<DocumentKey, Map<String, Any?>>()
  fun getNextCollectionGroupToUpdate() = groups.firstOrNull()
  fun getMinOffset(group: String) =
    offsets[group] ?: AutoValue_FieldIndex_IndexOffset(SnapshotVersion.NONE, DocumentKey(""), -1)
  fun updateIndexEntries(documents: DocumentMap) {
    for ((key, document) in documents) document.data?.let { entries[key] = it } ?: entries.remove(key)
  }
  fun updateCollectionGroup(group: String, offset: IndexOffset) {
    offsets[group] = offset
    groups.remove(group)
    groups.add(group)
  }
}

class DocumentMap(private val map: Map<DocumentKey, MutableDocument>) :
  Iterable<Map.Entry<DocumentKey, MutableDocument>> by map.entries { fun size() = map.size }

class LocalDocumentsResult(val batchId: Int, val documents: DocumentMap) {
  companion object {
    @JvmStatic fun fromOverlayedDocuments(batchId: Int, documents: Map<DocumentKey, MutableDocument>) =
      LocalDocumentsResult(batchId, DocumentMap(TreeMap(documents)))
  }
}

class RemoteDocumentCache {
  val documents = HashMap<DocumentKey, MutableDocument>()
  fun getAll(group: String, offset: IndexOffset, limit: Int) = documents.values
    .filter { it.key.group == group && IndexOffset.fromDocument(it) > offset }
    .sortedBy { IndexOffset.fromDocument(it) }.take(limit).associateByTo(HashMap()) { it.key }
}

class DocumentOverlayCache {
  val overlays = HashMap<DocumentKey, Overlay>()
  fun getOverlays(group: String, sinceBatchId: Int, count: Int): Map<DocumentKey, Overlay> {
    val result = HashMap<DocumentKey, Overlay>()
    overlays.values.filter { it.key.group == group && it.largestBatchId > sinceBatchId }
      .groupBy { it.largestBatchId }.toSortedMap().values
      .forEach { if (result.size < count) it.associateByTo(result) { overlay -> overlay.key } }
    return result
  }
}

class LocalDocumentsView(val remoteDocumentCache: RemoteDocumentCache, val documentOverlayCache: DocumentOverlayCache) {
  /**
   * Ignores the overlay and always reads the remote cache; Firestore returns an invalid document
   * when the overlay's mutation is not a patch.
   */
  fun getBaseDocument(key: DocumentKey, overlay: Overlay?) = remoteDocumentCache.documents[key]
    ?: MutableDocument(key, SnapshotVersion.NONE, SnapshotVersion.NONE, null)
  @Suppress("UNCHECKED_CAST")
  fun populateOverlays(overlays: Map<DocumentKey, Overlay>, keys: Set<DocumentKey>) {
    for (key in keys - overlays.keys) documentOverlayCache.overlays[key]?.let {
      (overlays as MutableMap<DocumentKey, Overlay>)[key] = it
    }
  }
  fun computeViews(documents: Map<DocumentKey, MutableDocument>, overlays: Map<DocumentKey, Overlay>,
    existenceStateChanged: Set<DocumentKey>) = documents.mapValues { (key, document) ->
    overlays[key]?.let { MutableDocument(key, document.version, document.readTime,
      it.data?.let { fields -> (document.data ?: emptyMap()) + fields }) } ?: document
  }
}
