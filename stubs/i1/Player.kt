// Stand-in for the media player's event value and listener, in shortened names.
package i1

class i_2

class y_2 { fun interface d_2 { fun T(value: i_2) } }
