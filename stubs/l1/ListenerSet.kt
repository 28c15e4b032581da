// Stand-in for the media player's listener set event, in shortened names.
package l1

class j_2 { interface a_2 { fun b(listener: Any?) } }
