// Stand-in for the firebase plugins' shared background thread pool.
package io.flutter.plugins.firebase.core

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object FlutterFirebasePlugin { val cachedThreadPool: ExecutorService = Executors.newCachedThreadPool() }
