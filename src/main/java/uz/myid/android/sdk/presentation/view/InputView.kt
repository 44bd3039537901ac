package uz.myid.android.sdk.presentation.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import util.ViewVisibility.hide
import util.ViewVisibility.show
import uz.myid.android.sdk.R
import uz.myid.android.sdk.presentation.MyIdAuth

/**
 * A field with a title, a text input, an end icon and an error line. Focus and error changes
 * reach MyIdAuth.updateTitleColor.
 */
class InputView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val title: TextView
    private val input: EditText
    private val endIcon: ImageView
    private val error: TextView
    private var hasError = false

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.myid_input_view, this, true)
        title = findViewById(R.id.inputTitle)
        input = findViewById(R.id.inputText)
        endIcon = findViewById(R.id.inputEndIcon)
        error = findViewById(R.id.inputError)
        input.setOnFocusChangeListener { _, _ -> updateTitle() }
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (hasError) {
                    hasError = false
                    error.hide()
                    updateTitle()
                }
            }
        })
    }

    fun setHints(titleText: String, example: String) {
        title.text = titleText
        input.hint = example
    }

    fun setEndIconOnClickListener(listener: OnClickListener) {
        endIcon.show()
        endIcon.setOnClickListener(listener)
    }

    fun getInputView(): EditText = input

    fun getTextTitle(): TextView = title

    fun getHasError(): Boolean = hasError

    /**
     * true: the field takes digits (the date); false: capital letters and digits (the serial).
     */
    fun setFilters(digitsOnly: Boolean) {
        val allowed: (Char) -> Boolean =
            if (digitsOnly) { c -> c.isDigit() || c == '.' } else { c -> c.isDigit() || c in 'A'..'Z' }
        val filter = InputFilter { source, start, end, _, _, _ ->
            source.subSequence(start, end).let { if (it.all(allowed)) null else it.filter(allowed) }
        }
        input.filters = if (digitsOnly) arrayOf(filter) else arrayOf(InputFilter.AllCaps(), filter)
    }

    fun setError(text: String) {
        error.text = text
        error.show()
        hasError = true
        updateTitle()
    }

    private fun updateTitle() {
        (context as? MyIdAuth)?.updateTitleColor(this)
    }

}
