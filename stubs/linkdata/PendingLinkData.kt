// Stand-in for the dynamic links data of a pending link.
package linkdata

class PendingLinkData(val link: String?, val minimumAppVersion: Int, val clickTimestamp: Long)
