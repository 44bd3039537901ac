package oauth

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import camera.CameraImage
import config.AppConfig
import face.detection.ImageCaptureCallback
import io.ktor.client.HttpClient
import io.ktor.client.engine.mock.MockEngine
import io.ktor.client.engine.mock.respond
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resource.Resource
import server.SignInServer
import uz.myid.android.sdk.presentation.MyIdFaceDetection
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class IdentificationTest {
    /** Captures a sharp photo with an identification entry and gives the screen's result. */
    private fun identify(client: HttpClient, clientId: String = "demo") = result(capture(client, clientId))

    private fun capture(client: HttpClient, clientId: String = "demo"): MyIdFaceDetection {
        AppConfig.httpClient = client
        AppConfig.clientId = clientId
        AppConfig.saveCredentials("AB1234567", "01.02.1990")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val detection = Robolectric.buildActivity(MyIdFaceDetection::class.java).setup().get()
        val bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        for (x in 0 until 32) for (y in 0 until 32) bitmap.setPixel(x, y, if ((x / 4 + y / 4) % 2 == 0) Color.BLACK else Color.WHITE)
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
        ImageCaptureCallback(detection).onCaptureSuccess(CameraImage(jpeg))
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (detection.isFinishing || detection.hasQuestion.text.isNotEmpty()) break
            Thread.sleep(25)
        }
        return detection
    }

    private fun result(detection: MyIdFaceDetection): Pair<Int, String?> {
        val result = shadowOf(detection)
        val extras = result.resultIntent?.extras
        return result.resultCode to (extras?.getString("KEY_RESULT_CODE") ?: extras?.getString("KEY_RESULT_MESSAGE"))
    }

    @Test
    fun anIdentificationEndsWithTheCodeTheServerIssued() {
        val server = SignInServer("demo")
        val (resultCode, code) = identify(server.client)
        assertEquals(100, resultCode)
        val job = server.jobs.getValue(server.codes.getValue(code!!))
        assertEquals(listOf("AB1234567", "01.02.1990", "demo"), listOf("pass_data", "birth_date", "client_id").map { job.getString(it) })
        assertEquals(true, job.getString("oauth2_id").isNotEmpty() && job.getJSONObject("photo_from_camera").getString("front").isNotEmpty())

        assertEquals(103 to "Unknown client", identify(SignInServer("demo").client, clientId = "other"))
        assertEquals(103 to "oops", identify(HttpClient(MockEngine { respond("oops", HttpStatusCode.InternalServerError) })))
        assertEquals(103 to "Failed to resolve host MyID", identify(HttpClient(MockEngine { throw UnknownHostException() })))
    }

    @Test
    fun aStatusThatIsNoSuccessShowsThePhoneHintWithItsNote() {
        val detection = capture(HttpClient(MockEngine { request ->
            when (request.url.encodedPath.substringAfterLast('/')) {
                "sdk-authentication-request-task" -> respond("{\"job_id\":\"7\"}")
                "sdk-authentication-request-status" -> respond("{\"result_code\":3,\"result_note\":\"Photo does not match\"}")
                else -> respond("id")
            }
        }))
        assertEquals(false, detection.isFinishing)
        assertEquals("Photo does not match", detection.loadingMessage.text.toString())
        assertEquals(true, detection.hasQuestion.text.contains("700000000") && detection.loadingView.isShown)
    }

    /** What AuthorizationUrlFlow gives for one answer or thrown exception: the value, or code and message. */
    private fun outcome(status: HttpStatusCode = HttpStatusCode.OK, body: String = "", thrown: Throwable? = null): String = runBlocking {
        val owner = ErrorHandler(HttpClient(MockEngine { if (thrown != null) throw thrown else respond(body, status) }) { followRedirects = false })
        flow<Resource<String?>> { AuthorizationUrlFlow(owner, "demo")(this) }
            .catch { OAuth2IdCatchHandler(owner)(this, it) }.toList()
            .firstNotNullOf { (it as? Resource.Success)?.value ?: (it as? Resource.ExceptionEvent)?.exception?.let { e -> "${e.code} ${e.message}" } }
            .toString()
    }

    @Test
    fun answersAndFailuresBecomeValuesOrMessages() {
        assertEquals("103 E", outcome(HttpStatusCode.BadRequest, "{\"error\":\"E\",\"detail\":[{\"msg\":\"D\"}]}"))
        assertEquals("103 D", outcome(HttpStatusCode.UnprocessableEntity, "{\"detail\":[{\"msg\":\"D\"},{\"msg\":\"F\"}]}"))
        assertEquals("103 Invalid request", outcome(HttpStatusCode.BadRequest, ""))
        assertEquals("103 Invalid request", outcome(HttpStatusCode.BadRequest, "{\"detail\":[]}"))
        assertEquals("103 not json", outcome(HttpStatusCode.NotFound, "not json"))
        assertEquals("103 {\"error\":\"E\"}", outcome(HttpStatusCode.BadGateway, "{\"error\":\"E\"}"))
        assertEquals("id", outcome(HttpStatusCode.Found, "id"))
        assertEquals("103 Connection error", outcome(thrown = SocketTimeoutException()))
        assertEquals("103 Please connect to the Internet", outcome(thrown = ConnectException()))
        assertEquals("103 Network error. Please try again later", outcome(thrown = IOException()))
        assertEquals("103 MyId internal error", outcome(thrown = IllegalStateException()))
    }
}
