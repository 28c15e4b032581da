// Stand-in for the Firestore core's query, view snapshot and transaction.
package firestorecore

import model.DocumentKey
import model.SnapshotVersion

class CoreQuery(val path: String)

class ViewSnapshot(val query: CoreQuery)

class CoreTransaction { val readVersions = HashMap<DocumentKey, SnapshotVersion>() }
