// Stand-in for the component runtime's deferred names the plugin handler uses, served by the inject package's types.
package deferred

typealias Provider = inject.Provider<Any?>

interface Deferred {
  fun interface Handler : inject.Deferred.DeferredHandler<Any?> {
    fun onInstanceAvailable(provider: Provider)
    override fun handle(provider: Provider) = onInstanceAvailable(provider)
  }
}
