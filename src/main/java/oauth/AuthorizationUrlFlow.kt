/*
 * Builds the authorization request for a host picked by build mode and routes the response through
 * the shared ErrorHandler. Loading is emitted first, then the prepared GET is executed. The result
 * passes through the success, redirect and error handlers in that order, each one receiving what
 * the previous one returned.
 */
package oauth

import config.AppConfig
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import kotlinx.coroutines.flow.FlowCollector
import resource.Resource
import uz.myid.android.sdk.capture.MyIdBuildMode

/**
 * Sends a GET request to `{baseUrl}/oauth2/authorization` and emits the outcome to the collector.
 *
 * Success and redirect responses emit the body with its headers; error responses emit an invalid-request result.
 */
class AuthorizationUrlFlow(private val owner: ErrorHandler, private val clientId: String) {
    suspend operator fun invoke(flow: FlowCollector<Resource<String>>) {
        flow.emit(Resource.Loading(isLoading = true))

        val baseUrl =
            StringBuilder("https://")
                .append(
                    if (AppConfig.buildMode == MyIdBuildMode.DEBUG) {
                        "staging.example"
                    } else {
                        "production.example"
                    },
                ).append("/api/v1")
                .toString()

        val authorizationUrl = "$baseUrl/oauth2/authorization"
        val statement =
            owner.httpClient.prepareRequest {
                url(authorizationUrl)
                parameter("client_id", clientId)
                parameter("response_type", "code")
                // The scopes go out as one comma-separated parameter value.
                parameter("scope", "address,contacts,doc_data,common_data")
                parameter("method", "strong")
                method = HttpMethod.Get
            }

        val response = statement.execute()
        val afterSuccess =
            owner.handleSuccessResponse(response) {
                val body = it.bodyAsText()
                owner.emitSuccess(flow, body, it.headers)
            }
        // Receives afterSuccess rather than the raw response, so the success handler's return
        // value decides what the redirect check sees.
        val afterRedirect =
            owner.handleRedirectResponse(afterSuccess) {
                val body = it.bodyAsText()
                owner.emitSuccess(flow, body, it.headers)
            }
        owner.handleErrorResponse(afterRedirect) { body ->
            owner.emitInvalidRequest(flow, body)
        }
    }
}
