// Stand-in for the Firestore model: document keys, versions, documents and index offsets.
package model

data class DocumentKey(val path: String) : Comparable<DocumentKey> {
  val group get() = path.split('/').let { it[it.size - 2] }
  /**
   * Compares whole path strings, so '-' sorts before '/'; Firestore compares keys segment by
   * segment.
   */
  override fun compareTo(other: DocumentKey) = path.compareTo(other.path)
}

data class SnapshotVersion(val micros: Long) : Comparable<SnapshotVersion> {
  override fun compareTo(other: SnapshotVersion) = micros.compareTo(other.micros)
  companion object { val NONE = SnapshotVersion(0) }
}

class MutableDocument(val key: DocumentKey, val version: SnapshotVersion, val readTime: SnapshotVersion,
  val data: Map<String, Any?>?) {
  fun isFoundDocument() = data != null
  fun isNoDocument() = data == null && version > SnapshotVersion.NONE
}

class FieldIndex {
  abstract class IndexOffset : Comparable<IndexOffset> {
    abstract val readTime: SnapshotVersion
    abstract val documentKey: DocumentKey
    abstract val largestBatchId: Int
    override fun compareTo(other: IndexOffset) =
      compareValuesBy(this, other, { it.readTime }, { it.documentKey }, { it.largestBatchId })
    companion object {
      @JvmStatic fun fromDocument(document: MutableDocument): IndexOffset =
        AutoValue_FieldIndex_IndexOffset(document.readTime, document.key, -1)
    }
  }
}

data class AutoValue_FieldIndex_IndexOffset(override val readTime: SnapshotVersion,
  override val documentKey: DocumentKey, override val largestBatchId: Int) : FieldIndex.IndexOffset()
