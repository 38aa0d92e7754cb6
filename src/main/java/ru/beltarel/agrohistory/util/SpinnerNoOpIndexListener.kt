/*
 * A shared listener for selected indexes that ignores every call.
 */
package ru.beltarel.agrohistory.util

internal object SpinnerNoOpIndexListener : (Int) -> Unit {
    override fun invoke(index: Int) = Unit
}
