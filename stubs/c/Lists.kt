// Stand-in for the Kotlin runtime's list builder, in shortened names.
package c

object f0_2 { fun z(element: Any?) = listOf(element) }
