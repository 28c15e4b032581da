// Stand-in for the Firebase core plugin's pigeon result, in shortened names.
package cc

class e_2 {
  interface g : wb.c_2.b_2 { fun a(error: Throwable?) }
}
