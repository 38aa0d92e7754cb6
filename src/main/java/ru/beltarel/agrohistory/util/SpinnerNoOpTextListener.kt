/*
 * A shared listener for text values that ignores every call.
 */
package ru.beltarel.agrohistory.util

internal object SpinnerNoOpTextListener : (String) -> Unit {
    override fun invoke(text: String) = Unit
}
