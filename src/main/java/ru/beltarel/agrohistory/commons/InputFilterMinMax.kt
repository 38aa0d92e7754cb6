/*
 * Adds a lower bound to InputFilterMax: an edit the max check rejects stays rejected, and
 * otherwise the same candidate text is rebuilt and checked against min.
 */
package ru.beltarel.agrohistory.commons

import android.text.Spanned
import java.io.Serializable

class InputFilterMinMax(private val min: Double, max : Double) : InputFilterMax(max), Serializable {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned,
                        dstart: Int, dend: Int): CharSequence? {
        // The parent returns "" on rejection and null on acceptance, so any non-null result is
        // passed on unchanged.
        val sequence = super.filter(source, start, end, dest, dstart, dend)
        if (sequence != null) {
            return sequence
        }
        try {
            var res = dest.toString().substring(0, dstart) + source.subSequence(start, end).toString() + dest.toString().substring(dend)
            if (res.length == 0) {
                return null
            }
            if (res == "-") {
                return null
            }

            var inputNum : String = ""
            for (i in res.lastIndex downTo 0) {
                if (res[i] == '.' || res[i] == ',') {
                    continue
                }
                inputNum = res.substring(0, i+1)
                break
            }

            val input = inputNum.replace(',', '.').toDouble()
            // An intermediate text below min is kept while it has fewer integer digits than min,
            // so with min 10, typing "5" as the first digit of "50" is accepted.
            if (input >= min)
                return null
            // The digit-count rule applies only to a positive min and non-negative input. With min
            // 100, "12" is kept because it has 2 digits against 3. With min 5, "3" is rejected
            // because both have one digit.
            if (min > 0 && input >= 0 && input.toLong().toString().length < min.toLong().toString().length)
                return null

        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        }

        // Reached on an out-of-range value or a NumberFormatException; returning "" discards the
        // typed characters.
        return ""
    }
}
