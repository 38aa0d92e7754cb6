package ru.beltarel.agrohistory.commons

import java.text.DecimalFormatSymbols

class DecimalFormatter(symbols: DecimalFormatSymbols = DecimalFormatSymbols.getInstance()) {
    private val decDelim = symbols.decimalSeparator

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
