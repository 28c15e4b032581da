// Stand-in for the Google Maps plugin's clusters controller, conversions, callback api and pigeon messages.
package mapview

import clustering.Cluster
import java.io.DataInputStream
import java.io.DataOutputStream

object Messages {
  interface Result : firebasecore.CoreMessages.Result

  class FlutterError(code: String, message: String?, details: Any?) : common.FlutterError(code, message, details)

  class PigeonCodec : flutterchannel.StandardMessageCodec() {
    override fun writeValue(o: DataOutputStream, v: Any?): Unit = if (v is PlatformCluster) {
      o.write(129)
      writeValue(o, listOf(v.clusterManagerId, v.position, v.bounds, v.markerIds))
    } else super.writeValue(o, v)

    override fun readValueOfType(t: Int, i: DataInputStream): Any? = if (t != 129) super.readValueOfType(t, i) else
      (readValue(i) as List<*>).let { PlatformCluster(it[0] as String, it[1] as List<Double>, it[2] as List<Double>, it[3] as List<String>) }

    companion object { val INSTANCE = PigeonCodec() }
  }

  data class PlatformCluster(val clusterManagerId: String, val position: List<Double>, val bounds: List<Double>,
    val markerIds: List<String>)

  class MapsCallbackApi(val binaryMessenger: channels.Messenger, suffix: String) {
    val messageChannelSuffix = if (suffix.isEmpty()) "" else ".$suffix"
  }

  class CallbackReply(val result: firebasecore.CoreMessages.Result, val channelName: String, kind: Int) : flutterchannel.BasicMessageChannel.Reply<Any?> {
    override fun reply(reply: Any?) = when {
      reply !is List<*> -> result.error(FlutterError("channel-error", "Unable to establish connection on channel: '$channelName'.", ""))
      reply.size > 1 -> result.error(FlutterError(reply[0] as String, reply[1] as String?, reply[2]))
      else -> result.success(null)
    }
  }
}

class MarkerBuilder(val markerId: String, val clusterManagerId: String, val latitude: Double, val longitude: Double)

class ClusterManagersController(val flutterApi: Messages.MapsCallbackApi)

object Convert {
  fun clusterToPigeon(clusterManagerId: String, cluster: Cluster): Messages.PlatformCluster {
    val items = cluster.items.map { it as MarkerBuilder }
    val lat = items.map { it.latitude }
    val lng = items.map { it.longitude }
    // Position is the mean of the item coordinates here; the maps plugin uses the cluster's own
    // position from the clustering library.
    return Messages.PlatformCluster(clusterManagerId, listOf(lat.average(), lng.average()),
      listOf(lat.min(), lng.min(), lat.max(), lng.max()), items.map { it.markerId })
  }
}
