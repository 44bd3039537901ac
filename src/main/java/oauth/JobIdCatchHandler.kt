/*
 * Turns an exception caught in the job-id flow into a failure emission labelled with its call
 * site.
 */
package oauth

import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import uz.myid.android.sdk.data.model.JobResponse

class JobIdCatchHandler(private val owner: ErrorHandler) {
    suspend operator fun invoke(flow: FlowCollector<Resource<JobResponse?>>, cause: Throwable) {
        owner.emitFailure(flow, "getJobId.catch()", cause)
    }
}
