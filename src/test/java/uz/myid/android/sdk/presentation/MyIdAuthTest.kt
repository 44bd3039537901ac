package uz.myid.android.sdk.presentation

import android.app.AlertDialog
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import config.AppConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.view.InputView

@RunWith(RobolectricTestRunner::class)
class MyIdAuthTest {
    private val auth = Robolectric.buildActivity(MyIdAuth::class.java).setup().get()
    private val serial = auth.findViewById<InputView>(R.id.inputPassport)
    private val date = auth.findViewById<InputView>(R.id.inputDate)

    private fun next(serialText: String, dateText: String) {
        serial.getInputView().setText(serialText)
        date.getInputView().setText(dateText)
        auth.findViewById<TextView>(R.id.buttonNext).performClick()
    }

    private fun error(field: InputView) = field.findViewById<TextView>(R.id.inputError).text.toString()

    private fun color(id: Int) = ContextCompat.getColor(auth, id)

    @Test
    fun checksTheFieldsInOrderThenStartsFaceDetection() {
        next("", "")
        assertTrue(serial.getHasError())
        assertEquals(color(R.color.myid_color_red), serial.getTextTitle().currentTextColor)

        next("aa1234567", "31021990")
        assertEquals("AA1234567", serial.getInputView().text.toString())
        assertEquals("31.02.1990", date.getInputView().text.toString())
        assertFalse(serial.getHasError())
        assertEquals(auth.getString(R.string.myid_please_enter_valid_date), error(date))

        val tenYearsAgo = java.text.SimpleDateFormat("ddMMyyyy").format(java.util.Calendar.getInstance().apply { add(java.util.Calendar.YEAR, -10) }.time)
        next("12345678901234", tenYearsAgo)
        assertEquals(auth.getString(R.string.myid_please_enter_person_date), error(date))
        assertEquals(null, shadowOf(auth).nextStartedActivity)

        serial.getInputView().requestFocus()
        assertEquals(color(R.color.myid_color_app), serial.getTextTitle().currentTextColor)
        next("AB1234567", "01021990")
        assertEquals(listOf("AB1234567", "01.02.1990"), listOf(AppConfig.passportData, AppConfig.birthDate))
        assertEquals(MyIdFaceDetection::class.java.name, shadowOf(auth).nextStartedActivity.component?.className)
    }

    @Test
    fun theDocumentDialogStartsTheScanAndItsResultIsPassedOn() {
        serial.findViewById<android.view.View>(R.id.inputEndIcon).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(1)
        assertFalse(AppConfig.isPassport)
        val scan = shadowOf(auth).nextStartedActivityForResult.intent
        assertEquals(MyIdDocument::class.java.name, scan.component?.className)

        shadowOf(auth).receiveResult(scan, 0, null)
        assertFalse(auth.isFinishing)
        serial.findViewById<android.view.View>(R.id.inputEndIcon).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        assertTrue(AppConfig.isPassport)
        val data = Intent().putExtra("KEY_RESULT_MESSAGE", "Bad")
        shadowOf(auth).receiveResult(shadowOf(auth).nextStartedActivityForResult.intent, 103, data)
        assertTrue(auth.isFinishing)
        assertEquals(103, shadowOf(auth).resultCode)
        assertEquals("Bad", shadowOf(auth).resultIntent.getStringExtra("KEY_RESULT_MESSAGE"))
    }

    @Test
    fun theMaskKeepsTheFormatThatFitsTheWholeText() {
        mapOf("AB12345678" to "AB1234567", "123456789012345" to "12345678901234", "AB12" to "AB12").forEach { (typed, shown) ->
            serial.getInputView().setText(typed)
            assertEquals(shown, serial.getInputView().text.toString())
            assertEquals(shown, auth.serialNumber)
        }
        date.getInputView().setText("01.0")
        assertEquals("01.0", auth.dateOfBirth)
    }
}
