package face.detection

import android.annotation.SuppressLint
import android.os.Build
import android.provider.Settings
import android.util.Base64
import config.AppConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.yield
import oauth.AccessTokenFlow
import oauth.AuthorizationUrlFlow
import oauth.AuthorizeClientFlow
import oauth.CatchErrorHandler
import oauth.ErrorCatcher
import oauth.ErrorHandler
import oauth.JobIdCatchHandler
import oauth.JobRequestFlow
import oauth.OAuth2IdCatchHandler
import resource.Resource
import uz.myid.android.sdk.R
import uz.myid.android.sdk.data.model.AccessTokenRequest
import uz.myid.android.sdk.data.model.AccessTokenResponse
import uz.myid.android.sdk.data.model.Device
import uz.myid.android.sdk.data.model.DeviceInfo
import uz.myid.android.sdk.data.model.JobRequest
import uz.myid.android.sdk.data.model.JobResponse
import uz.myid.android.sdk.data.model.PhotoFromCamera
import uz.myid.android.sdk.presentation.MyIdFaceDetection

/** The result_code of a finished, successful identification. */
private const val STATUS_SUCCESS = 1

/**
 * Identifies the user with the photo: the oauth2 id, the job, its access token, then the code
 * that the screen finishes with. Any error ends the screen through handleError.
 */
internal suspend fun MyIdFaceDetection.detectionResultCoroutine() {
    stopDetectionCoroutine()
    loadingMessageCoroutine(R.string.myid_identification_loading)
    val owner = ErrorHandler(AppConfig.httpClient)

    val oauth2Id = collectValue(
        flow<Resource<String?>> { AuthorizationUrlFlow(owner, AppConfig.clientId)(this) }
            .catch { OAuth2IdCatchHandler(owner)(this, it) }
    ) as? String ?: return

    val job = collectValue(
        flow<Resource<JobResponse?>> { JobRequestFlow(owner, jobRequest(oauth2Id)).collect(this) }
            .catch { JobIdCatchHandler(owner)(this, it) }
    ) as? JobResponse ?: return

    val token = collectValue(
        flow<Resource<AccessTokenResponse>> {
            AccessTokenFlow(owner, AccessTokenRequest(job.jobId)).collect(this)
        }.catch { ErrorCatcher(owner)(this, it) }
    ) as? AccessTokenResponse ?: return
    if (token.resultCode != STATUS_SUCCESS) {
        // StartDetectionAction's view changes run first, so the hint stays on screen.
        yield()
        phoneHintCoroutine(R.string.myid_identification_failed)
        loadingMessage.text = token.resultNote
        return
    }

    collectValue(
        AuthorizeClientFlow(owner, oauth2Id, "${token.tokenType} ${token.accessToken}").flow()
            .catch { CatchErrorHandler(owner)(this, it) },
        ResultCodeLambda(this)
    )
}

/**
 * Loading goes to StartDetectionAction and each ExceptionEvent to ResultMessageLambda; gives the
 * success value, which [onSuccess] gets too.
 */
private suspend fun MyIdFaceDetection.collectValue(
    flow: Flow<Resource<*>>,
    onSuccess: ((Resource.Success) -> Unit)? = null
): Any? {
    var value: Any? = null
    flow.collect {
        when (it) {
            is Resource.Loading -> StartDetectionAction(this)(it)
            is Resource.Success -> {
                value = it.value
                onSuccess?.invoke(it)
            }
            is Resource.ExceptionEvent -> ResultMessageLambda(this)(it)
            Resource.Completed -> Unit
        }
    }
    return value
}

@SuppressLint("HardwareIds")
private fun MyIdFaceDetection.jobRequest(oauth2Id: String) = JobRequest(
    pinfl = AppConfig.pinfl,
    passportData = AppConfig.passportData,
    birthDate = AppConfig.birthDate,
    clientId = AppConfig.clientId,
    oauth2Id = oauth2Id,
    photoFromCamera = PhotoFromCamera(imageBytes?.let { Base64.encodeToString(it, Base64.NO_WRAP) }),
    device = Device(
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID),
        DeviceInfo(
            Build.MODEL,
            Build.FINGERPRINT.startsWith("generic") || Build.PRODUCT.contains("sdk"),
            Build.MANUFACTURER,
            Build.VERSION.SDK_INT
        )
    )
)
