// Stand-in for the Firestore utility interfaces: a value supplier and a value listener.
package firestoreutil

fun interface Supplier<T> { fun get(): T }

fun interface Listener<T> { fun onValue(value: T) }
