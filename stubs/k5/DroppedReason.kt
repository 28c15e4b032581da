// Stand-in for the transport runtime's dropped-event reasons, in shortened names.
package k5

class c_2 { enum class a_2 { MESSAGE_TOO_OLD } }
