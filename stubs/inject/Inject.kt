// Stand-in for the Firebase component runtime's provider and deferred handler.
package inject

fun interface Provider<T> { fun get(): T }

interface Deferred<T> { fun interface DeferredHandler<T> { fun handle(provider: Provider<T>) } }
