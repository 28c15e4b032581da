// Stand-in for the legacy shared_preferences plugin's api, error wrapper and SharedPreferences-backed implementation.
package nc

class b_2 {
  interface c_2

  companion object { fun a(e: Throwable) = common.Utils.wrapError(e) }
}

class a_2(val s: android.content.SharedPreferences) : b_2.c_2
