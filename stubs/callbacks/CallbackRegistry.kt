// Stand-in for the library's callback registry: only the marker type the dispatch callback implements.
package callbacks

class CallbackRegistry { interface Callback }
