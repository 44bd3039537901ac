package uz.myid.android.sdk.presentation

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import config.AppConfig
import document.IdCardAnalyzer
import document.PassportAnalyzer
import mrz.MrzData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.myid.android.sdk.R

@RunWith(RobolectricTestRunner::class)
class MyIdDocumentTest {
    private val passport = "P<UZBIVANOV<<IVAN<<<<<<<<<<<<<<<<<<<<<<<<<<<\nAB12345671UZB9001022M30010191234567890123454"
    private val idCard = "I<UZBAD7654321512345678901234<\n0501013F3001019UZB<<<<<<<<<<<5\nIVANOVA<<ANNA<<<<<<<<<<<<<<<<<"

    private fun screen(passport: Boolean, granted: Boolean): MyIdDocument {
        AppConfig.isPassport = passport
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MyIdDocument::class.java).setup().get()
    }

    @Test
    fun aReadPassportStartsFaceDetectionOnceAndItsResultIsPassedOn() {
        val document = screen(passport = true, granted = true)
        assertEquals(document.getString(R.string.myid_title_passport), document.findViewById<TextView>(R.id.textDocumentMessage).text)
        val analyzer = PassportAnalyzer(document, document)
        analyzer.onText("noise\n" + passport)
        val started = shadowOf(document).nextStartedActivityForResult.intent
        assertEquals(MyIdFaceDetection::class.java.name, started.component?.className)
        assertEquals(listOf("AB1234567", "02.01.1990"), listOf(AppConfig.passportData, AppConfig.birthDate))
        analyzer.onText(passport)
        assertNull(shadowOf(document).nextStartedActivityForResult)

        shadowOf(document).receiveResult(started, 100, Intent().putExtra("KEY_RESULT_CODE", "abc"))
        assertEquals(100, shadowOf(document).resultCode)
    }

    @Test
    fun aDeniedCameraFinishesWith102() {
        val document = screen(passport = false, granted = false)
        val request = shadowOf(document).lastRequestedPermission
        document.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(102, shadowOf(document).resultCode)
    }

    @Test
    fun theZoneIsReadOnlyWithRightCheckDigitsAndTheBirthCentury() {
        val document = screen(passport = false, granted = true)
        assertEquals(MrzData("AD7654321", "01.01.2005"), IdCardAnalyzer(document, document).parse(idCard))
        assertEquals(MrzData("AB1234567", "02.01.1990"), PassportAnalyzer(document, document).parse(passport))
        assertNull(IdCardAnalyzer(document, document).parse(idCard.replace("AD76543215", "AD76543216")))
        assertNull(PassportAnalyzer(document, document).parse(passport.replace("9001022", "9001032")))
        assertNull(PassportAnalyzer(document, document).parse(idCard))

        val young = MrzData("AB1234567", java.text.SimpleDateFormat("dd.MM.yyyy").format(java.util.Date()))
        document.onMrzParsed(young)
        assertNull(shadowOf(document).nextStartedActivityForResult)
    }
}
