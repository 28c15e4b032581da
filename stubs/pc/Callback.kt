// Stand-in for a plugin callback type the callback implements, in shortened names.
package pc

class s_2 { interface b_2 }
