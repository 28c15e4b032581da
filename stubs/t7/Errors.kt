// Stand-in for the wakelock plugin's pigeon error wrapper, in shortened names.
package t7

object l_2 { fun g(e: Throwable) = common.Utils.wrapError(e) }
