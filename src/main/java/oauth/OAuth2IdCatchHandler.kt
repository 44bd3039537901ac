/*
 * Forwards an exception caught in the OAuth2-id flow to the shared failure emitter with its label.
 */
package oauth

import kotlinx.coroutines.flow.FlowCollector
import resource.Resource

class OAuth2IdCatchHandler(private val owner: ErrorHandler) {
    suspend operator fun invoke(flow: FlowCollector<Resource<String?>>, cause: Throwable) {
        owner.emitFailure(flow, "getOAuth2Id.catch()", cause)
    }
}
