package uz.myid.android.sdk.capture

import android.graphics.Bitmap
import androidx.annotation.Keep

@Keep
class MyIdResult(val bitmap: Bitmap?, val code: String?)

@Keep
interface MyIdResultListener {
    fun onSuccess(result: MyIdResult)

    fun onError(exception: MyIdException)

    fun onUserExited()
}

@Keep
class MyIdException(message: String?, val code: Int?) : Exception(message)

@Keep
enum class MyIdBuildMode { DEBUG, PRODUCTION }

@Keep
enum class MyIdEntryType { IDENTIFICATION, FACE }
