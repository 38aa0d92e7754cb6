/*
 * Wraps a string callback and passes each value to it unchanged.
 */
package ru.beltarel.agrohistory.util

private class ForwardValueChange(private val onValueChanged: (String) -> Unit) :
    (String) -> Unit {

    override fun invoke(value: String) {
        onValueChanged(value)
    }
}
