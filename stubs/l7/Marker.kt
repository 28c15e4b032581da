// Stand-in for the maps library's marker, in a shortened name.
package l7

class l_2
