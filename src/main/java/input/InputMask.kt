package input

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import mask.MatchMode

/**
 * A text watcher that formats what is typed. In a format, `[0]` is a digit, `[A]` a letter and
 * `{.}` a fixed character that the mask types itself.
 */
class InputMask private constructor(
    private val formats: List<String>,
    private val listener: Listener
) : TextWatcher {

    fun interface Listener {
        fun onTextChanged(formattedValue: String)
    }

    private var editing = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (editing) return
        val formatted = formats.map { apply(it, s.toString()) }.maxBy { it.second }.first
        if (formatted != s.toString()) {
            editing = true
            s.replace(0, s.length, formatted)
            editing = false
        }
        listener.onTextChanged(formatted)
    }

    companion object {
        fun attach(
            editText: EditText,
            format: String,
            affineFormats: List<String>,
            mode: MatchMode,
            listener: Listener
        ): InputMask = InputMask(listOf(format) + affineFormats, listener).also {
            editText.addTextChangedListener(it)
        }

        /**
         * Formats [text] with [format]; the score counts the typed characters that fit, less those
         * that don't. On a tie the first format (the primary one) wins.
         */
        private fun apply(format: String, text: String): Pair<String, Int> {
            val result = StringBuilder()
            var score = 0
            var index = 0
            var fixed = false
            var slot = false
            for (char in format) {
                if (index >= text.length) break
                when {
                    char == '[' -> slot = true
                    char == ']' -> slot = false
                    char == '{' -> fixed = true
                    char == '}' -> fixed = false
                    fixed -> {
                        result.append(char)
                        if (text[index] == char) index++
                    }
                    slot -> {
                        while (index < text.length && !fits(char, text[index])) {
                            index++
                            score--
                        }
                        if (index < text.length) {
                            result.append(text[index++])
                            score++
                        }
                    }
                }
            }
            return result.toString() to score - (text.length - index)
        }

        private fun fits(slot: Char, char: Char) =
            if (slot == '0') char.isDigit() else char.isLetter()
    }
}
