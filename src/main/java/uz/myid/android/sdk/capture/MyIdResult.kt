/*
 * Connects a host Activity or Fragment to the MyId capture screen and turns that screen's activity
 * result into listener callbacks. The caller first registers a launcher with takeUserResult and
 * then calls startMyIdCapture. startMyIdCapture stores the client id, entry type and build mode in
 * AppConfig and launches MyIdAuth. When the activity returns, handleResult maps its result code to
 * onSuccess, onError or onUserExited. It reads the captured image from AppConfig and clears
 * AppConfig on every path, including when an exception is caught.
 */
package uz.myid.android.sdk.capture

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import config.AppConfig
import io.sentry.Sentry
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.MyIdAuth

/**
 * Register for user result in Activity.
 * You must call takeUserResult() before starting MyId user capture.
 */
@Keep
fun FragmentActivity.takeUserResult(listener: MyIdResultListener)
        : ActivityResultLauncher<Intent> {
    // Registration is kept separate from launching because AndroidX requires
    // registerForActivityResult to run before the activity is started.
    return registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        handleResult(it, this, listener)
    }
}

/**
 * Register for user result in Fragment.
 * You must call takeUserResult() before starting MyId user capture.
 */
@Keep
fun Fragment.takeUserResult(listener: MyIdResultListener)
        : ActivityResultLauncher<Intent> {
    return registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // The context is looked up when the result arrives, not when the launcher is registered.
        handleResult(it, requireContext(), listener)
    }
}

/**
 * Starts MyId user capture through the launcher that takeUserResult() returned.
 */
@Keep
fun Context.startMyIdCapture(
        launcher: ActivityResultLauncher<Intent>,
        clientId: String,
        entryType: MyIdEntryType = MyIdEntryType.IDENTIFICATION,
        buildMode: MyIdBuildMode = MyIdBuildMode.PRODUCTION
) {
    // This is shared static state, so a second launch overwrites these values; handleResult clears
    // them once a result arrives.
    AppConfig.clientId = clientId
    AppConfig.entryType = entryType
    AppConfig.buildMode = buildMode
    launcher.launch(Intent(this, MyIdAuth::class.java))
}

@Suppress("MoveVariableDeclarationIntoWhen")
fun handleResult(
        result: ActivityResult,
        context: Context,
        listener: MyIdResultListener
) {
    try {
        val data = result.data
        val extras = data?.extras
        val resultCode = result.resultCode
        when (resultCode) {
            // Code 100 is success. The image comes from AppConfig rather than the intent, and the
            // result code string comes from the extras.
            100 -> {
                // decoding the stored image
                val buffer = AppConfig.imageBytes
                // A missing buffer, or bytes that cannot be decoded, gives a null bitmap instead
                // of failing the success callback.
                val bitmap = buffer?.let { bytes ->
                    try {
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    } catch (ignored: Throwable) {
                        null
                    }
                }
                // parsing saved result code
                val code = extras?.getString("KEY_RESULT_CODE")
                // AppConfig is cleared only after the image has been read, because the image bytes
                // live in AppConfig.
                AppConfig.clear()
                // success
                listener.onSuccess(MyIdResult(bitmap, code))
            }
            // Codes 102, 101 and 120 each report a fixed localized message, with the result code
            // itself as the error code.
            102 -> {
                AppConfig.clear()
                listener.onError(
                        MyIdException(
                                context.getString(R.string.myid_error_permissions),
                                resultCode
                        )
                )
            }
            101 -> {
                AppConfig.clear()
                listener.onError(
                        MyIdException(
                                context.getString(R.string.myid_internal_error),
                                resultCode
                        )
                )
            }
            120 -> {
                AppConfig.clear()
                listener.onError(
                        MyIdException(
                                context.getString(R.string.myid_blur_fail),
                                resultCode
                        )
                )
            }
            // Code 103 passes through the message and code supplied in the extras. Without extras
            // both are null; with extras but no code key, Bundle.getInt gives 0.
            103 -> {
                AppConfig.clear()
                val msg = extras?.getString("KEY_RESULT_MESSAGE")
                val msgCode = extras?.getInt("KEY_RESULT_MESSAGE_CODE")
                listener.onError(MyIdException(msg, msgCode))
            }
            else -> {
                // Any other code, including a cancelled result, is reported as the user leaving.
                AppConfig.clear()
                listener.onUserExited()
            }
        }
    } catch (e: Throwable) {
        // An exception anywhere above is sent to Sentry, and the listener is then told the user
        // exited, so it still gets a callback.
        val where = "ActivityResult.getResult.catch()"
        try {
            Sentry.captureException(Throwable("$where: $e"))
        } catch (e2: Throwable) {
            Sentry.captureException(Throwable("ErrorHandler.writeSentry.catch(): $e2"))
        }
        AppConfig.clear()
        listener.onUserExited()
    }
}
