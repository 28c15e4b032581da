// Stand-in for the messaging topics subscriber name the dispatch callback uses: the messaginginternal one.
package topics

typealias TopicsSubscriber = messaginginternal.TopicsSubscriber
