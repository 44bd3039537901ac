package uz.myid.android.sdk.data.model

class AccessTokenRequest(val jobId: String)

class AccessTokenResponse(
    val accessToken: String,
    val tokenType: String,
    val resultNote: String,
    val resultCode: Int
)

class JobRequest(
    val pinfl: String?,
    val passportData: String?,
    val birthDate: String?,
    val clientId: String,
    val oauth2Id: String,
    val photoFromCamera: PhotoFromCamera?,
    val device: Device?,
    val agreedOnTerms: Boolean = true,
    val sdkHash: String? = null,
    val threshold: Float? = null,
    val needUpdate: Boolean? = null,
    val externalId: String? = null
)

/** The photo as Base64 text. */
class PhotoFromCamera(val front: String?)

class Device(val uuid: String?, val device: DeviceInfo?, val platform: String = "android")

class DeviceInfo(
    val model: String?,
    val isEmulator: Boolean,
    val manufacturer: String?,
    val sdkVersion: Int
)

class JobResponse(val jobId: String = "")
