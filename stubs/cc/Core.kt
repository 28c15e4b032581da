// Stand-in for the Firebase core plugin's pigeon result and static state, with the reply adapter the plugins' results share.
package cc

object a_2 { val u = HashMap<String, Any?>() }

class e_2 {
  interface g : wb.c_2.b_2 { fun a(error: Throwable?) }

  class r_2(val r: wb.a_2.e_2) : kc.e_2.h_2, jc.x_2.z0_2 {
    override fun success(result: Any?) = r.f(listOf(result))

    override fun a(error: Throwable?) = r.f(common.Utils.wrapError(error!!))
  }
}
