// Stand-in for the sign-in service, a server that can't be had here: a ktor engine that answers the
// SDK's four paths from what each request carries. A test hands in its client through
// AppConfig.httpClient.
package server

import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.content.TextContent
import org.json.JSONObject
import java.util.UUID

/**
 * Serves the SDK's steps in memory: a known client_id gets an oauth2 id; a task with that id and
 * client_id, a front photo, birth date and pass_data or pinfl is stored as a job; its status
 * issues a bearer token; token and matching oauth2_id yield a code.
 */
class SignInServer(vararg clientIds: String) {
    private val clients = clientIds.toSet()
    private val oauth2Ids = mutableMapOf<String, String>()
    private val tokens = mutableMapOf<String, String>()

    /** The stored jobs' requests by job id, and the issued codes' job ids by code. */
    val jobs = mutableMapOf<String, JSONObject>()
    val codes = mutableMapOf<String, String>()

    val client = HttpClient(MockEngine { request ->
        val parameters = request.url.parameters
        val body = (request.body as? TextContent)?.text?.let { JSONObject(it) }
        fun error(status: HttpStatusCode, message: String) = respond("{\"error\":\"$message\"}", status)
        fun issue(into: MutableMap<String, String>, value: String) = UUID.randomUUID().toString().also { into[it] = value }
        when (request.url.encodedPath.removePrefix("/api/v1")) {
            "/oauth2/authorization" -> {
                val clientId = parameters["client_id"]
                if (clientId !in clients) error(HttpStatusCode.BadRequest, "Unknown client")
                else respond(issue(oauth2Ids, clientId!!))
            }
            "/authentication/sdk-authentication-request-task" -> when {
                body == null || oauth2Ids[body.optString("oauth2_id")] != body.optString("client_id") ->
                    error(HttpStatusCode.Forbidden, "Unknown oauth2 id")
                body.optJSONObject("photo_from_camera")?.optString("front").isNullOrEmpty() ||
                    !body.has("birth_date") || !(body.has("pass_data") || body.has("pinfl")) ->
                    respond("{\"detail\":[{\"msg\":\"Photo, document and birth date are required\"}]}", HttpStatusCode.UnprocessableEntity)
                else -> respond("{\"job_id\":\"${UUID.randomUUID().toString().also { jobs[it] = body }}\"}")
            }
            "/authentication/sdk-authentication-request-status" -> {
                val jobId = body?.optString("job_id")
                if (jobId !in jobs) error(HttpStatusCode.NotFound, "Unknown job")
                else respond(JSONObject().put("access_token", issue(tokens, jobId!!)).put("token_type", "Bearer")
                    .put("result_code", 1).put("result_note", "Identified").toString())
            }
            "/oauth2/authorize-client" -> {
                val jobId = tokens[request.headers[HttpHeaders.Authorization]?.removePrefix("Bearer ")]
                if (jobId == null || jobs[jobId]?.optString("oauth2_id") != parameters["oauth2_id"]) {
                    error(HttpStatusCode.Unauthorized, "Invalid token")
                } else respond(issue(codes, jobId))
            }
            else -> error(HttpStatusCode.NotFound, "Not found")
        }
    }) { followRedirects = false }
}
