// Stand-in for a media library callback type the callback implements, in shortened names.
package f2

class f0_2 { interface a_2 }
