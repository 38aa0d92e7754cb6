package ru.beltarel.agrohistory.commons

import android.text.InputType
import android.text.method.NumberKeyListener

/** Digits with a decimal separator, '.' or ',' (DecimalFormatter keeps the locale's), and a minus where signed. */
class DecimalKeyListener(private val signed: Boolean) : NumberKeyListener() {
    override fun getAcceptedChars(): CharArray =
        (if (signed) "0123456789.,-" else "0123456789.,").toCharArray()

    override fun getInputType(): Int =
        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or
                (if (signed) InputType.TYPE_NUMBER_FLAG_SIGNED else 0)
}
