package mrz

import java.util.Calendar

/**
 * What a document's machine-readable zone gives: the serial number and the birth date as dd.MM.yyyy.
 */
data class MrzData(val serialNumber: String, val dateOfBirth: String) {
    companion object {
        private val line = Regex("[A-Z0-9<]+")

        /**
         * Finds the zone's last [count] lines of [length] characters in recognized [text]; the
         * document number and birth date stand at the given places, each followed by its check
         * digit. A read whose digits fail gives null.
         */
        fun parse(text: String, length: Int, count: Int, number: Pair<Int, Int>, birth: Pair<Int, Int>): MrzData? {
            val lines = text.uppercase().lines().map { it.replace(" ", "") }
                .filter { it.length == length && line.matches(it) }
            if (lines.size < count) return null
            val zone = lines.takeLast(count).joinToString("")
            val serial = field(zone, number.first + length * number.second, 9) ?: return null
            val date = field(zone, birth.first + length * birth.second, 6) ?: return null
            if (!date.all { it.isDigit() }) return null
            val year = date.substring(0, 2).toInt()
            val century = if (year > Calendar.getInstance().get(Calendar.YEAR) % 100) 1900 else 2000
            return MrzData(serial.replace("<", ""), "${date.substring(4)}.${date.substring(2, 4)}.${century + year}")
        }

        private fun field(zone: String, start: Int, size: Int): String? {
            val value = zone.substring(start, start + size)
            return value.takeIf { checkDigit(it) == zone[start + size] - '0' }
        }

        /** ICAO 9303: weights 7, 3, 1; digits count as themselves, letters from 10, '<' as 0. */
        private fun checkDigit(value: String): Int = value.mapIndexed { index, char ->
            val number = when (char) {
                in '0'..'9' -> char - '0'
                in 'A'..'Z' -> char - 'A' + 10
                else -> 0
            }
            number * intArrayOf(7, 3, 1)[index % 3]
        }.sum() % 10
    }
}
