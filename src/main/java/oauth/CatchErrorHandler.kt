/*
 * Turns a throwable into a failure emission on the given collector by delegating to
 * ErrorHandler.emitFailure, tagged with a fixed method label.
 */
package oauth

import resource.Resource
import kotlinx.coroutines.flow.FlowCollector

internal class CatchErrorHandler(private val service: ErrorHandler) {
    /**
     * As an operator, invoke lets an instance be called directly like a function.
     */
    suspend operator fun invoke(
        flowCollector: FlowCollector<Resource<String?>>,
        throwable: Throwable
    ) {
        service.emitFailure(
            flowCollector = flowCollector,
            method = "getCode.catch()",
            throwable = throwable
        )
    }
}
