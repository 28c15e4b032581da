// Stand-in for the messaging plugin's message observer, in a shortened name.
package d1

interface i_2 { fun c(value: Any?) }
