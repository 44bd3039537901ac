package util

object StringBuilders {
    fun of(text: String): StringBuilder = StringBuilder(text)
}
