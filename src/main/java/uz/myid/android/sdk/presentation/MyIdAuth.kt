/*
 * Collects a document serial number and date of birth, either typed into two masked fields or
 * scanned after the user picks a document type from the picker opened by the passport field's end
 * icon. Next checks the two values in order. If they pass, it saves them through AppConfig and
 * opens face detection. The picker callbacks set AppConfig.isPassport before opening the scanner.
 * Both child screens report through one launcher, which forwards the result and closes this screen
 * only for five specific codes.
 */
package uz.myid.android.sdk.presentation

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import config.AppConfig
import face.detection.BaseActivity
import face.detection.DateOfBirthWatcher
import face.detection.SerialNumberWatcher
import input.InputMask
import mask.MatchMode
import picker.DocumentPickerFragment
import util.ActivityHelper
import util.ActivityResultHelper
import util.InputValidator
import util.ViewVisibility
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.view.InputView

internal class MyIdAuth : BaseActivity(), DocumentPickerFragment.DocumentPickerListener {

    private val passportInput by lazy { findViewById<InputView>(R.id.inputPassport) }
    private val dateInput by lazy { findViewById<InputView>(R.id.inputDate) }
    private val nextButton by lazy { findViewById<TextView>(R.id.buttonNext) }
    private val backButton by lazy { findViewById<ImageButton>(R.id.buttonBack) }

    /**
     * Both start empty and are never assigned in this class. The watchers receive this activity,
     * and onNextClicked reads whatever the fields hold at click time.
     */
    var serialNumber: String = ""
    var dateOfBirth: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityHelper.setupWindow(this)
        setContentView(R.layout.myid_auth_activity)

        ActivityHelper.applyInsets(this)

        passportInput.setHints(
            getString(R.string.myid_serial_number_hint),
            getString(R.string.myid_serial_number_hint_ex)
        )
        dateInput.setHints(
            getString(R.string.myid_date_of_birth_hint),
            getString(R.string.myid_date_of_birth_hint_ex)
        )
        passportInput.setEndIconOnClickListener {
            // Any throwable from creating or showing the picker is only printed, so a failed tap
            // leaves the screen unchanged.
            try {
                DocumentPickerFragment().apply {
                    listener = this@MyIdAuth
                    show(supportFragmentManager, tag)
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        nextButton.setOnClickListener(::onNextClicked)
        backButton.setOnClickListener(::onBackClicked)

        val affineFormats = listOf("[000][000][000][000][00]")
        // The passport field gets a primary mask plus one alternative format, both matched against
        // the whole string. The date field has no alternatives.
        InputMask.attach(passportInput.getInputView(), "[AA][0000000]", affineFormats, MatchMode.WHOLE_STRING, SerialNumberWatcher(this))
        InputMask.attach(dateInput.getInputView(), "[00]{.}[00]{.}[0000]", listOf(), MatchMode.WHOLE_STRING, DateOfBirthWatcher(this))

        dateInput.setFilters(true)
        passportInput.setFilters(false)
    }

    private fun onNextClicked(v: View) {
        // The checks stop at the first failure, so only one field shows an error at a time. The
        // adult check runs only after the date has passed as valid.
        if (InputValidator.isValidSerial(serialNumber).not()) {
            passportInput.setError(getString(R.string.myid_please_enter_valid_data))
        } else if (InputValidator.isValidDate(dateOfBirth).not()) {
            dateInput.setError(getString(R.string.myid_please_enter_valid_date))
        } else if (InputValidator.isAdult(dateOfBirth).not()) {
            dateInput.setError(getString(R.string.myid_please_enter_person_date))
        } else {
            AppConfig.saveCredentials(serialNumber, dateOfBirth)
            val intent = Intent(this, MyIdFaceDetection::class.java)
            resultLauncher.launch(intent)
        }
    }

    private fun onBackClicked(v: View) {
        finish()
    }

    fun updateTitleColor(v: InputView) {
        // An error outranks focus, so a focused field that has an error still gets the red title.
        val color = when {
            v.getHasError() -> R.color.myid_color_red
            v.getInputView().isFocused -> R.color.myid_color_app
            else -> R.color.myid_color_input
        }
        ViewVisibility.setTextColor(v.getTextTitle(), color)
    }

    override fun onPassportSelected() {
        AppConfig.isPassport = true
        resultLauncher.launch(
            Intent(this, MyIdDocument::class.java)
        )
    }

    override fun onIdCardSelected() {
        AppConfig.isPassport = false
        resultLauncher.launch(
            Intent(this, MyIdDocument::class.java)
        )
    }

    // Pass the SDK's final result codes back to the caller
    private val resultLauncher = ActivityResultHelper.registerForResult(this) {
        // This property is initialized when the activity is constructed, so it exists before any
        // click. Any code other than these five, including a cancelled child with code 0, leaves
        // this screen open.
        if (resultCode == 100
            || resultCode == 102
            || resultCode == 101
            || resultCode == 120
            || resultCode == 103
        ) {
            setResult(resultCode, data)
            finish()
        }
    }

}
