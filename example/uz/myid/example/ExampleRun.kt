package uz.myid.example

import android.app.Activity
import android.widget.Button
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uz.myid.android.sdk.R

/**
 * Runs the example host app under Robolectric: it starts the SDK, the user leaves the first screen
 * with Back, and the host's listener prints what it got.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
        host.startSdk()
        val started = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(Activity::class.java.classLoader!!
            .loadClass(started.intent.component!!.className).asSubclass(Activity::class.java), started.intent)
            .setup().get()
        println("SDK screen opened: ${screen.javaClass.simpleName}, button '${screen.findViewById<Button>(R.id.buttonNext).text}'")
        screen.findViewById<android.view.View>(R.id.buttonBack).performClick()
        val shadow = shadowOf(screen)
        shadowOf(host).receiveResult(started.intent, shadow.resultCode, shadow.resultIntent)
    }
}
