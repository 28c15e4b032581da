// Stand-in for the Firebase core plugin's pigeon result, in shortened names.
package cc

class e_2 {
  interface g : channels.MethodChannel.Result { fun a(error: Throwable?) }
}
