// Stand-in for the maps library's marker-click and snapshot callbacks, in shortened names.
package j7

class a_2 {
  interface j_2 { fun g(marker: l7.l_2): Boolean }

  interface n_2
}
