package ru.beltarel.agrohistory.commons

import java.text.DecimalFormatSymbols

class DecimalFormatter(private val symbols: DecimalFormatSymbols = DecimalFormatSymbols.getInstance()) {
    companion object {
        // Bounds of a number typed into a size field (metres)
        const val NUMBER_INPUT_MIN = 1.0
        const val NUMBER_INPUT_MAX = 1000.0
    }

    private val decDelim = symbols.decimalSeparator

    /**
     * The value with the same separator cleanup keeps, up to two decimals, e.g. 12.5 gives "12,5".
     */
    fun format(value: Double): String = java.text.DecimalFormat("0.##", symbols).format(value)

    fun cleanup(input: String): String {
        // matches() tests the whole string, so only a single non-digit character returns "" here.
        if (input.matches(Regex("\\D")))
            return ""

        // All-zero input collapses, e.g. "000" becomes "0".
        if (input.matches(Regex("0+")))
            return "0"

        val str = StringBuilder()
        var initDelim = false
        for (char in input) {
            when {
                char.isDigit() -> str.append(char)
                // Only the first separator after a digit is kept. With '.', "a1.2.3" gives "1.23"
                // and ".5" gives "5".
                char == decDelim && !initDelim && str.isNotEmpty() -> {
                    initDelim = true
                    str.append(char)
                }
                else -> continue
            }
        }

        return str.toString()
    }
}
