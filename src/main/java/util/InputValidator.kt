package util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object InputValidator {
    private val serial = Regex("[A-Z]{2}[0-9]{7}|[0-9]{14}")
    private val date = Regex("[0-9]{2}\\.[0-9]{2}\\.[0-9]{4}")

    fun isValidSerial(value: String): Boolean = serial.matches(value)

    fun isValidDate(value: String): Boolean = parse(value) != null

    fun isAdult(value: String): Boolean {
        val birth = parse(value) ?: return false
        val adulthood = Calendar.getInstance().apply {
            time = birth
            add(Calendar.YEAR, 18)
        }
        return !adulthood.after(Calendar.getInstance())
    }

    private fun parse(value: String) = if (!date.matches(value)) null else try {
        SimpleDateFormat("dd.MM.yyyy", Locale.US).apply { isLenient = false }.parse(value)
    } catch (e: ParseException) {
        null
    }
}
