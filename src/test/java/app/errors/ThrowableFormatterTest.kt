package app.errors

import org.junit.Assert.assertEquals
import org.junit.Test

class ThrowableFormatterTest {
    @Test
    fun appendsTheMessageAndNullAsText() {
        val builder = StringBuilder("Error: ")
        assertEquals("Error: boom", ThrowableFormatter.appendMessage(Throwable("boom"), builder))
        assertEquals("Error: boom; null", ThrowableFormatter.appendMessage(Throwable(), builder.append("; ")))
    }
}
