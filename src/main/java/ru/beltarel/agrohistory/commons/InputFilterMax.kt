/*
 * Limits an edit field to numbers not above max. Each edit is applied to a copy of the current
 * text, and the result is parsed: null keeps the edit, an empty string rejects it.
 */
package ru.beltarel.agrohistory.commons

import android.text.InputFilter
import android.text.Spanned
import java.io.Serializable

open class InputFilterMax(private val max: Double) : InputFilter, Serializable {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned,
                        dstart: Int, dend: Int): CharSequence? {

        try {
            val res = dest.toString().substring(0, dstart) + source.subSequence(start, end).toString() + dest.toString().substring(dend)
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
            if (input <= max)
                return null
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
        }

        return ""
    }
}
