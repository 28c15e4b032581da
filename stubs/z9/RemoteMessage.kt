// Stand-in for the Firebase messaging remote message, in a shortened name.
package z9

class w_2(val a: String?, val b: String?, val c: Map<String, String>)
