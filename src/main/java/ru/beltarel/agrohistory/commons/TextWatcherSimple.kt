/*
 * Lets implementers supply only onTextChanged, because the other two TextWatcher callbacks default
 * to doing nothing.
 */
package ru.beltarel.agrohistory.commons

import android.text.Editable
import android.text.TextWatcher

interface TextWatcherSimple : TextWatcher {

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

    override fun afterTextChanged(p0: Editable?) {}

}
