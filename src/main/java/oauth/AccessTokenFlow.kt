/*
 * Fetches the access-token status for a job. It first emits a loading state, then posts the job id
 * as JSON to a host chosen by the build mode. The response passes through the repository's
 * success, redirect and error handlers, each wrapping the next. The success branch parses the body
 * into an AccessTokenResponse and emits it with the response headers. The other two branches emit
 * an invalid-request result, and every emission goes to the supplied collector.
 */
package oauth

import config.AppConfig
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.sentry.Sentry
import json.JsonBody
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONException
import org.json.JSONObject
import resource.Resource
import uz.myid.android.sdk.capture.MyIdBuildMode
import uz.myid.android.sdk.data.model.AccessTokenRequest
import uz.myid.android.sdk.data.model.AccessTokenResponse

class AccessTokenFlow(
    private val repository: ErrorHandler,
    private val request: AccessTokenRequest
) {
    suspend fun collect(collector: FlowCollector<Resource<AccessTokenResponse>>) {
        // Loading is emitted before the network call, so collectors see it even if the post later
        // throws.
        collector.emit(Resource.Loading(true))

        val response = repository.httpClient.post {
            // Only DEBUG selects the dev host; every other build mode targets the production host.
            val host = if (AppConfig.buildMode == MyIdBuildMode.DEBUG) "dev-api.example" else "api.example"
            url("https://" + host + "/api/v1" + "/authentication/sdk-authentication-request-status")
            contentType(ContentType.Application.Json)

            // A request body that cannot be serialized is reported and sent empty
            val body = try {
                JsonBody("job_id" to request.jobId).toString()
            } catch (e: Throwable) {
                val where = "AccessTokenRequest.toJson()"
                try {
                    // If this first report fails, the failure is sent as a second report tagged
                    // with the handler name.
                    Sentry.captureException(Throwable("$where: $e"))
                } catch (sentryError: Throwable) {
                    Sentry.captureException(Throwable("ErrorHandler.writeSentry.catch(): $sentryError"))
                }
                ""
            }
            setBody(body)
        }

        repository.handleErrorResponse(
            repository.handleRedirectResponse(
                repository.handleSuccessResponse(response) {
                    val text = it.bodyAsText()
                    // Malformed JSON yields no token response
                    val tokenResponse = try {
                        val json = JSONObject(text)
                        // optString and optInt fill missing fields with empty text or 0 instead of
                        // throwing, so only unparseable text reaches the catch.
                        AccessTokenResponse(
                            json.optString("access_token"),
                            json.optString("token_type"),
                            json.optString("result_note"),
                            json.optInt("result_code")
                        )
                    } catch (e: JSONException) {
                        null
                    }
                    // tokenResponse is null here when parsing failed, and emitSuccess receives it
                    // as it is.
                    repository.emitSuccess(
                        collector,
                        tokenResponse,
                        it.headers
                    )
                }
            ) {
                // The redirect branch forwards the raw body text as the invalid-request message.
                repository.emitInvalidRequest(collector, it.bodyAsText())
            }
        ) {
            // The error branch passes its argument through unchanged, without reading a body.
            repository.emitInvalidRequest(collector, it)
        }
    }
}
