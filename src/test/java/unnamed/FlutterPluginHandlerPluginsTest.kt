package unnamed

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.WindowManager
import android.webkit.CookieManager
import channels.BasicMessageChannel
import channels.MethodChannel
import firebasecore.CoreMessages
import firebasecore.CorePlugin
import firebasecore.FirebaseApp
import firebasecore.ReplyingResult
import googlesignin.GoogleSignInPlugin.PendingOperation
import googlesignin.SignInPlugin
import hostapi.HostPlugin
import imagepicker.ImagePickerDelegate
import imagepicker.PickerMessages
import imagepicker.PickerPlugin
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pathprovider.PathProviderPlugin
import sharedprefs.PrefsPlugin
import tasks.Tasks
import webviewflutter.AssetManagerApiImpl
import webviewflutter.CookieManagerApiBase
import webviewflutter.FlutterAssetManager
import webviewflutter.ProxyRegistrar

@RunWith(RobolectricTestRunner::class)
class FlutterPluginHandlerPluginsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val replies = LinkedBlockingQueue<Any?>()
  private val reply = BasicMessageChannel.Reply { replies.put(it) }
  private val prefs = app.getSharedPreferences("p", 0)

  private fun send(target: Any?, kind: Int, message: Any?): Any? {
    FlutterPluginHandler(target, kind).onMethodCall(message, reply)
    return replies.poll(5, TimeUnit.SECONDS)
  }

  private val gallery = arrayListOf(PickerMessages.SourceSpec(PickerMessages.SourceType.GALLERY, null), null,
    PickerMessages.GeneralOptions(false, false, null))

  @Test fun p10HandlesSignInResult() {
    val delegate = SignInPlugin.Delegate().apply { pendingOperation = PendingOperation(ReplyingResult(ArrayList(), reply), null) }
    FlutterPluginHandler(delegate, 99).onTaskComplete(Tasks.forResult("a@b.c"))
    assertEquals(listOf("a@b.c"), replies.poll())
    assertNull(delegate.pendingOperation)
  }

  @Test fun p11WakelockEnabled() {
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    assertEquals(listOf(true), send(Wakelock(activity), 0, null))
  }

  @Test fun p12InitializesApp() {
    val options = CoreMessages.OptionsMessage("key", "id", null)
    val app = (send(CorePlugin(), 18, arrayListOf("p12", options)) as List<*>)[0] as FirebaseApp
    assertSame(options, app.options)
    assertSame(app, FirebaseApp.apps["p12"])
  }

  @Test fun p13FetchesToken() {
    assertEquals(listOf(UUID.nameUUIDFromBytes("a@b.c".toByteArray()).toString()),
      send(SignInPlugin.Delegate(), 22, arrayListOf("a@b.c", false)))
  }

  @Test fun p14PicksMultiple() {
    FlutterPluginHandler(PickerPlugin(ImagePickerDelegate(activity)), 23).onMethodCall(arrayListOf(
      null, null, PickerMessages.GeneralOptions(true, true, 5)), reply)
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.action)
    assertEquals(5, started.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0))
    assertEquals(2346, started.requestCode)
  }

  @Test fun p14OnePendingCall() {
    val plugin = PickerPlugin(ImagePickerDelegate(activity))
    FlutterPluginHandler(plugin, 23).onMethodCall(gallery, reply)
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_GET_CONTENT to 2342, started.intent.action to started.requestCode)
    assertEquals("already_active", (send(plugin, 23, gallery) as List<*>)[0])
  }

  @Test fun p14NoActivity() {
    assertEquals("no_activity", (send(PickerPlugin(null), 23, gallery) as List<*>)[0])
  }

  @Test fun p15PathDirectory() {
    val plugin = PathProviderPlugin().apply { context = app }
    assertEquals(listOf(app.getDir("flutter", 0).path), send(plugin, 24, null))
  }

  @Test fun p16SetsDouble() {
    assertEquals(listOf(true), send(PrefsPlugin(prefs), 25, arrayListOf("k", 1.5)))
    assertEquals("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu1.5", prefs.getString("k", null))
  }

  @Test fun p16NullValue() {
    assertEquals("NullPointerException", (send(PrefsPlugin(prefs), 25, arrayListOf("k", null)) as List<*>)[0])
  }

  @Test fun p17HostHandles() {
    val plugin = HostPlugin().apply { values["k"] = 3 }
    assertEquals(listOf(3), send(plugin, 26, arrayListOf("k")))
  }

  @Test fun p18HoldsCookieManager() {
    val registrar = ProxyRegistrar()
    assertEquals(listOf(null), send(CookieManagerApiBase(registrar), 28, listOf(7L)))
    assertSame(CookieManager.getInstance(), registrar.instanceManager.instances[7L])
  }

  @Test fun p19AssetPath() {
    assertEquals(listOf("flutter_assets/a.png"), send(AssetManagerApiImpl(), 99, listOf(FlutterAssetManager(), "a.png")))
  }

  @Test fun p25SendsEvent() {
    val results = ArrayList<Any?>()
    FlutterPluginHandler(MethodChannel.Result { results.add(it) }, 0).sendEvent(mapOf("a" to 1))
    assertEquals(listOf(mapOf("a" to 1)), results)
  }
}
