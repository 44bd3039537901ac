/*
 * Sends a job request as JSON to the authentication task endpoint and reports the outcome to a
 * flow collector. The request's nested photo and device fields are flattened into a JSON body.
 * Serialization and parse failures are reported to Sentry instead of thrown. The HTTP response
 * then goes through the success, redirect and error handlers of the supplied ErrorHandler, in that
 * order. The repository provides both the HTTP client and the emit helpers, so every emission
 * passes through it.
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
import uz.myid.android.sdk.data.model.JobRequest
import uz.myid.android.sdk.data.model.JobResponse

internal class JobRequestFlow(
    private val repository: ErrorHandler,
    private val request: JobRequest
) {
    /**
     * Loading(true) is emitted before the network call, so a collector sees the loading state
     * before any result or error.
     */
    suspend fun collect(collector: FlowCollector<Resource<JobResponse>>) {
        collector.emit(Resource.Loading(true))

        // The host is chosen on each call: DEBUG build mode targets the staging host, and any
        // other mode targets the production host.
        val response = repository.httpClient.post {
            url(
                "https://" + (if (AppConfig.buildMode == MyIdBuildMode.DEBUG) {
                    "staging.service.example"
                } else {
                    "service.example"
                }) + "/api/v1" + "/authentication/sdk-authentication-request-task"
            )
            contentType(ContentType.Application.Json)

            // A failed serialization is reported and sent as an empty body.
            val json = try {
                // Safe calls on photoFromCamera and device write null values for those keys when
                // the parts are absent, instead of throwing.
                JsonBody(
                    "pinfl" to request.pinfl,
                    "pass_data" to request.passportData,
                    "birth_date" to request.birthDate,
                    "agreed_on_terms" to request.agreedOnTerms,
                    "client_id" to request.clientId,
                    "sdk_hash" to request.sdkHash,
                    "threshold" to request.threshold,
                    "need_update" to request.needUpdate,
                    "oauth2_id" to request.oauth2Id,
                    "external_id" to request.externalId,
                    "photo_from_camera" to
                            JsonBody("front" to request.photoFromCamera?.front),
                    "device" to JsonBody(
                        "uuid" to request.device?.uuid,
                        "device" to JsonBody(
                            "model" to request.device?.device?.model,
                            "isEmulator" to request.device?.device?.isEmulator,
                            "manufacturer" to
                                request.device?.device?.manufacturer,
                            "sdkVersion" to request.device?.device?.sdkVersion
                        ),
                        "platform" to request.device?.platform
                    )
                ).toString()
            } catch (throwable: Throwable) {
                try {
                    // If reporting the failure throws, that error is captured once more, without a
                    // further guard.
                    Sentry.captureException(Throwable("JobRequest.toJson(): $throwable"))
                } catch (sentryError: Throwable) {
                    Sentry.captureException(Throwable("ErrorHandler.writeSentry.catch(): $sentryError"))
                }
                ""
            }

            setBody(json)
        }

        // Handlers are chained; each one returns the response for the next.
        val afterSuccess = repository.handleSuccessResponse(response) {
            val body = it.bodyAsText()
            val jobResponse = try {
                // A missing job_id does not throw here; only a body that cannot be parsed as a
                // JSON object reaches the catch.
                JobResponse(JSONObject(body).optString("job_id"))
            } catch (exception: JSONException) {
                try {
                    Sentry.captureException(Throwable("JobResponse.asJobResponse(): $exception"))
                } catch (sentryError: Throwable) {
                    Sentry.captureException(Throwable("ErrorHandler.writeSentry.catch(): $sentryError"))
                }
                // On a parse failure, a default JobResponse is still emitted as a success, with
                // the response headers.
                JobResponse()
            }
            repository.emitSuccess(
                collector,
                jobResponse,
                it.headers
            )
        }

        val afterRedirect = repository.handleRedirectResponse(afterSuccess) {
            val body = it.bodyAsText()
            // A redirect is passed to the collector as an invalid request carrying the raw body
            // text.
            repository.emitInvalidRequest(collector, body)
        }

        repository.handleErrorResponse(afterRedirect) {
            // Here the handler's value is passed directly, not read with bodyAsText.
            repository.emitInvalidRequest(collector, it)
        }
    }
}
