// Stand-in for the lifecycle library's observer that the messaging plugin registers for incoming messages.
package lifecycle

fun interface Observer { fun onChanged(value: Any?) }
