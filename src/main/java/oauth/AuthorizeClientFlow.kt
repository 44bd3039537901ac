package oauth

import config.AppConfig
import resource.Resource
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.client.utils.EmptyContent
import io.ktor.http.HttpHeaders
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import uz.myid.android.sdk.capture.MyIdBuildMode

private const val AUTHORIZE_CLIENT_PATH = "/oauth2/authorize-client"

internal class AuthorizeClientFlow(
    private val service: ErrorHandler,
    private val oauth2Id: String,
    private val authHeader: String
) {

    /**
     * Cold flow: each collection sends a new request, always emitting loading first.
     */
    fun flow(): Flow<Resource<String?>> = flow {
        // Emit loading state
        emit(Resource.Loading(true))
        // API base URL, host chosen by the current build mode
        val domain = if (AppConfig.buildMode == MyIdBuildMode.DEBUG) "staging.service.example" else "service.example"
        // The path is appended directly, so this base must not end with a slash.
        val baseUrl = "https://$domain/api/v1"
        // Prepare the request to authorize client
        with(service) {
            val response = httpClient.post {
                url(baseUrl + AUTHORIZE_CLIENT_PATH)
                parameter("oauth2_id", oauth2Id)
                header(HttpHeaders.Authorization, authHeader)
                // The oauth2 id travels as a query parameter; the request body stays empty.
                setBody(EmptyContent)
            }
            handleErrorResponse(handleRedirectResponse(handleSuccessResponse(response) {
                // Pass body and headers on to the success handler
                emitSuccess(this@flow, it.bodyAsText(), it.headers)
            }) {
                // Redirects are handled like success: body and headers reach the same handler, so
                // callers cannot tell them apart.
                emitSuccess(this@flow, it.bodyAsText(), it.headers)
            }) { error: String? ->
                emitInvalidRequest(this@flow, error)
            }
        }
    }
}
