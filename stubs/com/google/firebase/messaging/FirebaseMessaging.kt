// Stand-in for Firebase Messaging: auto-init, the notification delegation of proxied notifications, remote messages.
package com.google.firebase.messaging

import android.app.NotificationManager
import android.content.Context

class FirebaseMessaging(private val context: Context, var autoInit: Boolean, var proxyNotifications: Boolean) {
  fun isAutoInitEnabled() = autoInit
  fun handleProxiedNotificationData() {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notificationDelegate =
      if (proxyNotifications) "com.google.android.gms" else null
  }
}

class RemoteMessage(val messageId: String?, val from: String?, val data: Map<String, String>)
