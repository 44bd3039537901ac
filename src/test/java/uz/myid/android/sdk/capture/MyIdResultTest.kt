package uz.myid.android.sdk.capture

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.myid.android.sdk.presentation.MyIdAuth
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class MyIdResultTest {
    class Host : FragmentActivity(), MyIdResultListener {
        val launcher = takeUserResult(this)
        val calls = mutableListOf<String>()
        override fun onSuccess(result: MyIdResult) {
            calls += "success ${result.code} ${result.bitmap?.width}x${result.bitmap?.height}"
        }
        override fun onError(exception: MyIdException) {
            calls += "error ${exception.message} ${exception.code}"
        }
        override fun onUserExited() {
            calls += "exited"
        }
    }

    @Test
    fun startsTheSdkAndDeliversEachResultCode() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        host.startMyIdCapture(host.launcher, "demo", MyIdEntryType.FACE, MyIdBuildMode.DEBUG)
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(MyIdAuth::class.java.name, started.component?.className)
        assertEquals(listOf("demo", MyIdEntryType.FACE, MyIdBuildMode.DEBUG), listOf(AppConfig.clientId, AppConfig.entryType, AppConfig.buildMode))

        val results = listOf(
            100 to Intent().putExtra("KEY_RESULT_CODE", "abc"),
            102 to null, 101 to null, 120 to null,
            103 to Intent().putExtra("KEY_RESULT_MESSAGE", "Bad").putExtra("KEY_RESULT_MESSAGE_CODE", 7),
            Activity.RESULT_CANCELED to null
        )
        results.forEach { (code, data) ->
            host.startMyIdCapture(host.launcher, "demo")
            AppConfig.imageBytes = ByteArrayOutputStream().also {
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray()
            shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, code, data)
        }
        assertEquals(
            listOf(
                "success abc 4x3", "error Camera permission is required 102", "error MyId internal error 101",
                "error The photo is blurred. Please try again 120", "error Bad 7", "exited"
            ),
            host.calls
        )
        assertNull(AppConfig.imageBytes)
        assertEquals("", AppConfig.clientId)
    }
}
