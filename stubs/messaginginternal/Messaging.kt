// Stand-in for Firebase Messaging internals: bind requests, notification analytics and the topics subscriber.
package messaginginternal

import android.content.Intent
import tasks.Task

class BoundServiceConnection { class BindRequest { val task = Task<Any?>(); fun finish() = task.setResult(null) } }

object NotificationAnalytics {
  val opens = ArrayList<String?>()
  @JvmStatic fun logNotificationOpen(intent: Intent) { opens.add(intent.getStringExtra("google.message_id")) }
}

class TopicOperation(val operation: String, val topic: String) { val task = Task<Any?>() }

class TopicsSubscriber {
  val topics = HashSet<String>()
  private val queue = ArrayDeque<TopicOperation>()
  fun enqueueOperation(operation: TopicOperation) = operation.task.also { queue.add(operation) }
  /**
   * Applies each queued operation in memory at once; the messaging library sends them to the
   * server and retries failures.
   */
  fun syncIfNeeded() {
    while (queue.isNotEmpty()) queue.removeFirst().run {
      if (operation == "S") topics.add(topic) else topics.remove(topic)
      task.setResult(null)
    }
  }
  fun startTopicsSyncIfNecessary() = syncIfNeeded()
}
