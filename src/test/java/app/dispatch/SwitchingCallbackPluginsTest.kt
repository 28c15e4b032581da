package app.dispatch

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.RoboCookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import firebasecore.FirebaseApp
import firebasecore.ReplyingResult
import googlesignin.GoogleSignInPlugin.PendingOperation
import googlesignin.SignInPlugin
import imagepicker.ImagePickerDelegate
import imagepicker.ImagePickerPlugin
import imagepicker.PickerMessages
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pathprovider.PathProviderPlugin
import tasks.Task
import tasks.Tasks
import urllauncher.UrlLauncher
import webview.WebChromeClientProxyApi
import webview.WebViewPoint

@RunWith(RobolectricTestRunner::class)
class SwitchingCallbackPluginsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val replies = LinkedBlockingQueue<Any?>()
  private val reply = flutterchannel.BasicMessageChannel.Reply<Any?> { replies.put(it) }

  private fun send(target: Any?, kind: Int, message: Any?): Any? {
    SwitchingCallback(target, kind).onMessage(message, reply)
    return replies.poll(5, TimeUnit.SECONDS)
  }

  private fun signIn() = SignInPlugin.Delegate().apply { pendingOperation = PendingOperation(null, ReplyingResult(ArrayList(), reply)) }

  @Test fun s1ResizesPickedImage() {
    val file = File(app.cacheDir, "a.png")
    file.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    val delegate = ImagePickerDelegate(activity)
    delegate.setPendingCall(PickerMessages.MediaOptions(50.0, null, 90), null, ReplyingResult(ArrayList(), reply))
    SwitchingCallback(delegate, 0).onPathReady(file.path)
    val path = ((replies.poll() as List<*>)[0] as List<*>)[0] as String
    assertFalse(file.exists())
    assertEquals(50, BitmapFactory.decodeFile(path).width)
  }

  @Test fun s16Disconnects() {
    val delegate = signIn()
    SwitchingCallback(delegate, 0).onComplete(Tasks.forResult(null))
    assertEquals(listOf(null), replies.poll())
    assertNull(delegate.pendingOperation)
  }

  @Test fun s16DisconnectFails() {
    SwitchingCallback(signIn(), 0).onComplete(Task<Any?>().apply { setException(Exception()) })
    assertEquals(listOf("status", "Failed to disconnect.", null), replies.poll())
  }

  @Test fun s17SetsAppFlag() {
    FirebaseApp.apps["s17"] = FirebaseApp("s17", null)
    assertEquals(listOf(null), send(null, 17, arrayListOf("s17", false)))
    assertEquals(false, FirebaseApp.apps["s17"]!!.dataCollectionEnabled)
  }

  @Test fun s18RetrievesLostResult() {
    val delegate = ImagePickerDelegate(activity)
    delegate.finishWithSuccess("lost.jpg")
    assertEquals(listOf(listOf("lost.jpg")), send(ImagePickerPlugin(delegate), 20, null))
  }

  @Test fun s19ExternalFilesDir() {
    val plugin = PathProviderPlugin().apply { context = app }
    assertEquals(listOf(app.getExternalFilesDir(null)!!.absolutePath), send(plugin, 21, null))
  }

  @Test fun s19WrapsError() {
    assertEquals("UninitializedPropertyAccessException", (send(PathProviderPlugin(), 21, null) as List<*>)[0])
  }

  @Test fun s20CustomTabs() {
    val packages = shadowOf(app.packageManager)
    val browser = ComponentName("b", "b.Browser")
    packages.addActivityIfNotPresent(browser)
    packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("http") })
    assertEquals(listOf(false), send(UrlLauncher(app), 22, null))
    val tabs = ComponentName("b", "b.Tabs")
    packages.addServiceIfNotPresent(tabs)
    packages.addIntentFilterForService(tabs, IntentFilter("android.support.customtabs.action.CustomTabsService"))
    assertEquals(listOf(true), send(UrlLauncher(app), 22, null))
  }

  @Test fun s21AcceptsThirdPartyCookies() {
    val accepted = ArrayList<Any>()
    val cookies = object : RoboCookieManager() {
      override fun setAcceptThirdPartyCookies(webView: WebView, accept: Boolean) { accepted.add(webView to accept) }
    }
    val view = WebView(activity)
    assertEquals(listOf(null), send(null, 23, listOf(cookies, view, true)))
    assertEquals(listOf(view to true), accepted)
  }

  @Test fun s22ScrollPosition() {
    val view = View(app).apply { scrollTo(3, 4) }
    assertEquals(listOf(WebViewPoint(3, 4)), send(null, 24, listOf(view)))
  }

  @Test fun s23SetsChromeClientReturn() {
    val client = WebChromeClientProxyApi.WebChromeClientImpl()
    assertEquals(listOf(null), send(null, 25, listOf(client, true)))
    assertTrue(client.onShowFileChooser(null, null, null))
  }

  @Test fun s24DeletesWebStorage() {
    var deleted = false
    val storage = object : WebStorage() { override fun deleteAllData() { deleted = true } }
    assertEquals(listOf(null), send(null, 26, listOf(storage)))
    assertTrue(deleted)
  }
}
