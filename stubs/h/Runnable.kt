// Stand-in for the App Check runtime's scheduled refresh runnable, in a shortened name.
package h

class i_2(val a: Any?, b: Int) : Runnable { override fun run() { (a as l8.e_2).g() } }
