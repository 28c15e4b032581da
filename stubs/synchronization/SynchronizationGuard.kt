// Stand-in for the transport library's synchronization guard and the two critical section forms it runs.
package synchronization

interface SynchronizationGuard {
  fun interface CriticalSection<T> { fun execute(): T }

  fun <T> runCriticalSection(section: CriticalSection<T>): T
}

class SyncGuard {
  fun interface CriticalSection : SynchronizationGuard.CriticalSection<Any?> {
    fun getValue(): Any?

    override fun execute() = getValue()
  }
}
