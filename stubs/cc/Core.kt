// Stand-in for the Firebase core plugin's pigeon result and static state, in shortened names.
package cc

object a_2 { val u = HashMap<String, Any?>() }

class e_2 {
  interface g : wb.c_2.b_2 { fun a(error: Throwable?) }
}
