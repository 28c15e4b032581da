// Stand-in for the Firestore client's public query, snapshot, reference and error types.
package com.google.firebase.firestore

import firestorecore.CoreQuery
import firestorecore.ViewSnapshot
import model.DocumentKey
import model.MutableDocument

class FirebaseFirestore

class DocumentReference(val firestore: FirebaseFirestore)

class Query(val query: CoreQuery, val firestore: FirebaseFirestore)

class QuerySnapshot(val query: Query, val snapshot: ViewSnapshot, val firestore: FirebaseFirestore)

class DocumentSnapshot(val firestore: FirebaseFirestore, val key: DocumentKey, val document: MutableDocument?,
  val isFromCache: Boolean, val hasPendingWrites: Boolean)

class FirebaseFirestoreException(message: String, val code: Code) : Exception(message) {
  /**
   * Only ABORTED here, unlike Firestore's enum, which lists every status code.
   */
  enum class Code { ABORTED }
}
