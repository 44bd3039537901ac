/*
 * Sorts Ktor responses by status class, runs the caller's callback for the matching range, emits
 * Resource events on a flow and reports failures to Sentry. The three handle methods return the
 * response unchanged so they can be chained, and only the one whose range matches runs its block.
 * Error bodies are reduced to a message, by parseError for 4xx only, then logged through logError.
 * emitFailure turns thrown exceptions into user-facing text.
 */
package oauth

import resource.Resource
import io.ktor.client.HttpClient
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.request
import io.ktor.http.Headers
import io.sentry.Sentry
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import uz.myid.android.sdk.capture.MyIdException
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class ErrorHandler(val httpClient: HttpClient) {

    suspend fun handleErrorResponse(
        response: HttpResponse,
        block: suspend (String?) -> Unit,
    ): HttpResponse {
        // Statuses outside 400..599 fall through untouched. For a 4xx body like {"error":"bad"}
        // the block receives "bad", while a 5xx body is passed on raw.
        when (response.status.value) {
            in 400..499 -> {
                val errorResponse = response.bodyAsText()
                block(parseError(errorResponse))
                // Logging runs after the callback, so a block that throws skips the Sentry report.
                logError(response)
                return response
            }

            in 500..599 -> {
                val errorResponse = response.bodyAsText()
                block(errorResponse)
                logError(response)
                return response
            }
        }

        return response
    }

    suspend fun handleRedirectResponse(
        response: HttpResponse,
        block: suspend (HttpResponse) -> Unit,
    ): HttpResponse {
        when (response.status.value) {
            in 300..399 -> block(response)
        }
        return response
    }

    suspend fun handleSuccessResponse(
        response: HttpResponse,
        block: suspend (HttpResponse) -> Unit,
    ): HttpResponse {
        when (response.status.value) {
            in 200..299 -> block(response)
        }
        return response
    }

    /**
     * Every emit helper sends three events in the same order: Loading(false), then the outcome,
     * then Completed.
     */
    suspend fun <T> emitSuccess(flowCollector: FlowCollector<Resource<T>>, data: Any?, headers: Headers) = with(flowCollector) {
        emit(Resource.Loading(false))
        emit(Resource.Success(data, headers))
        emit(Resource.Completed)
    }

    suspend fun <T> emitInvalidRequest(flowCollector: FlowCollector<Resource<T>>, message: String?) = with(flowCollector) {
        emit(Resource.Loading(false))
        emit(Resource.ExceptionEvent(MyIdException(message, 103)))
        emit(Resource.Completed)
    }

    suspend fun <T> emitFailure(flowCollector: FlowCollector<Resource<T>>, method: String, throwable: Throwable) = with(flowCollector) {
        // Shadows the parameter so that reports carry the AuthRepository. prefix.
        val method = "AuthRepository.$method"
        // The three specific exceptions are IOException subclasses, so they must be matched before
        // the general IOException branch. Only non-IO throwables are reported to Sentry.
        val (message, code) = when(throwable){
            is SocketTimeoutException -> "Connection error" to 103
            is ConnectException -> "Please connect to the Internet" to 103
            is UnknownHostException -> "Failed to resolve host MyID" to 103
            is IOException -> "Network error. Please try again later" to 103
            else -> {
                reportError(method, throwable)
                "MyId internal error" to 103
            }
        }
        emit(Resource.Loading(false))
        emit(Resource.ExceptionEvent(MyIdException(message, code)))
        emit(Resource.Completed)
    }

    suspend fun logError(response: HttpResponse) {
        // Any failure while building the message, such as reading the body, is reported under the
        // logError name instead of being thrown.
        runCatching {
            val statusCode = response.status.value
            // Adds a leading space only when a description exists, giving "404 Not Found" or just
            // "404".
            val statusDescription = response.status.description.let{ if (it.isEmpty()) it else " $it" }
            val url = response.request.url
            val requestBody = response.request.content
            val responseBody = response.bodyAsText()

            val errorMessage = "$statusCode$statusDescription $url\nRequest: $requestBody\nResponse: $responseBody"

            try {
                Sentry.captureException(Throwable("Url: $errorMessage"))
            } catch (e: Throwable) {
                Sentry.captureException(Throwable("ErrorHandler.writeSentry.catch(): ${e.message}"))
            }

        }.onFailure { reportError(method = "AuthRepository.logError.catch()", throwable = it) }
    }

    /**
     * Empty input gives "Invalid request", and non-JSON text is returned as it is. A top-level
     * "error" string wins over the first "msg" in the "detail" array. Parse failures give a
     * generic message.
     */
    private fun parseError(errorResponse: String?): String {
        if (errorResponse.isNullOrEmpty()) return "Invalid request"
        if (!errorResponse.isValidJson()) return errorResponse

        return runCatching {
            val jsonObject = JSONObject(errorResponse)

            // Check if "detail" exists and is a JSON Array before proceeding
            val errors = jsonObject.optJSONArray("detail")
            val errorText = jsonObject.optString("error")
            val errorDescriptions: MutableList<String> = mutableListOf()

            errors?.let { array ->
                for (i in 0..array.length()) {
                    // optJSONObject returns null for entries that are not objects, and each such
                    // entry adds an empty string.
                    val errorDetail = array.optJSONObject(i)
                    val errorMessage = errorDetail?.optString("msg").orEmpty()
                    errorDescriptions.add(errorMessage)
                }
            }
            // Only the first detail entry is used, and an empty one falls back to "Invalid
            // request".
            if (errorText.isNotEmpty()) errorText
            else errorDescriptions.firstOrNull().let { if (it.isNullOrEmpty()) "Invalid request" else it }
        }.getOrElse { reportError(method = "ErrorResponse.asErrorResponse()", throwable = it); "Error while getting data from server" }
    }

    // Valid if the text parses as either a JSON object or a JSON array
    private fun String.isValidJson(): Boolean {
        try {
            JSONObject(this)
            return true
        } catch (e: JSONException) {
            try {
                JSONArray(this)
                return true
            } catch (e: JSONException) {
                return false
            }
        }
    }

    private fun reportError(method: String, throwable: Throwable) {
        runCatching {
            // If this capture fails, the failure is sent to Sentry once more, and any error from
            // that second call propagates.
            Sentry.captureException(Throwable("$method: $throwable"))
        }.onFailure { Sentry.captureException(Throwable("ErrorHandler.writeSentry.catch(): ${it.message}")) }
    }

}
