package uz.myid.example

import androidx.fragment.app.FragmentActivity
import uz.myid.android.sdk.capture.MyIdException
import uz.myid.android.sdk.capture.MyIdResult
import uz.myid.android.sdk.capture.MyIdResultListener
import uz.myid.android.sdk.capture.startMyIdCapture
import uz.myid.android.sdk.capture.takeUserResult

/**
 * An example host app: it registers for the SDK's result, starts the SDK and prints what it gets.
 */
class ExampleHostActivity : FragmentActivity(), MyIdResultListener {
    private val launcher = takeUserResult(this)

    fun startSdk() = startMyIdCapture(launcher, clientId = "demo")

    override fun onSuccess(result: MyIdResult) =
        println("onSuccess: code ${result.code}, photo ${result.bitmap?.width}x${result.bitmap?.height}")

    override fun onError(exception: MyIdException) =
        println("onError: ${exception.message} (${exception.code})")

    override fun onUserExited() = println("onUserExited")
}
