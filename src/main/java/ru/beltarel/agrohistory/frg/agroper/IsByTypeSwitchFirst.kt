/*
 * Writes the checked value into the shared isByType state, so everything that reads it recomposes.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState

internal class IsByTypeSwitchFirst(private val isByType: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(check: Boolean) {
        isByType.value = check
    }
}
