/*
 * Turns a thrown cause into a failure emission on the given collector, tagged with the
 * getAccessToken.catch() label.
 */
package oauth

import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import uz.myid.android.sdk.data.model.AccessTokenResponse

class ErrorCatcher(private val repository: ErrorHandler) {
    suspend operator fun invoke(collector: FlowCollector<Resource<AccessTokenResponse>>, cause: Throwable) {
        repository.emitFailure(
            collector,
            "getAccessToken.catch()",
            cause
        )
    }
}
