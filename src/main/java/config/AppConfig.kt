package config

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import uz.myid.android.sdk.capture.MyIdBuildMode
import uz.myid.android.sdk.capture.MyIdEntryType

/**
 * Settings of one capture, set by the start call and the screens, cleared when the result is read.
 */
object AppConfig {
    var clientId: String = ""
    var entryType: MyIdEntryType = MyIdEntryType.IDENTIFICATION
    var buildMode: MyIdBuildMode = MyIdBuildMode.PRODUCTION
    var imageBytes: ByteArray? = null
    var isPassport: Boolean = false
    var pinfl: String? = null
    var passportData: String? = null
    var birthDate: String? = null

    private var client: HttpClient? = null

    /**
     * The client of every request. It follows no redirect, since the handlers read 3xx answers;
     * a run or test may hand in another.
     */
    var httpClient: HttpClient
        get() = client ?: HttpClient(OkHttp) { followRedirects = false }.also { client = it }
        set(value) {
            client = value
        }

    /**
     * A 14-digit serial is a PINFL; any other is a document's serial number.
     */
    fun saveCredentials(serial: String, birthDate: String) {
        pinfl = serial.takeIf { it.length == 14 }
        passportData = serial.takeIf { it.length != 14 }
        this.birthDate = birthDate
    }

    fun clear() {
        clientId = ""
        entryType = MyIdEntryType.IDENTIFICATION
        buildMode = MyIdBuildMode.PRODUCTION
        imageBytes = null
        isPassport = false
        pinfl = null
        passportData = null
        birthDate = null
    }
}
