// Stand-in for the Firestore model names the plugin handler uses: the model package's own types.
package firestoremodel

typealias MutableDocument = model.MutableDocument
typealias SnapshotVersion = model.SnapshotVersion
