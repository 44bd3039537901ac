package util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar

class InputRulesTest {
    @Test
    fun serialIsTwoCapitalsAndSevenDigitsOrFourteenDigits() {
        assertTrue(InputValidator.isValidSerial("AB1234567"))
        assertTrue(InputValidator.isValidSerial("12345678901234"))
        listOf("ab1234567", "AB123456", "AB12345678", "1234567890123", "A11234567", "").forEach {
            assertFalse(it, InputValidator.isValidSerial(it))
        }
    }

    @Test
    fun dateMustBeARealDayAndAdulthoodStartsOnTheEighteenthBirthday() {
        assertTrue(InputValidator.isValidDate("29.02.2000"))
        listOf("29.02.2001", "31.04.1990", "1.02.1990", "01-02-1990", "").forEach {
            assertFalse(it, InputValidator.isValidDate(it))
        }
        val format = SimpleDateFormat("dd.MM.yyyy")
        fun yearsAgo(years: Int, days: Int) = format.format(Calendar.getInstance().apply {
            add(Calendar.YEAR, -years)
            add(Calendar.DAY_OF_MONTH, days)
        }.time)
        assertTrue(InputValidator.isAdult(yearsAgo(18, 0)))
        assertFalse(InputValidator.isAdult(yearsAgo(18, 1)))
    }
}
