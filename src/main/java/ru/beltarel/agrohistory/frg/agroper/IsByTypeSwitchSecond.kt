/*
 * Works the same as IsByTypeSwitchFirst: it writes the checked value into the same shared isByType
 * state.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState

internal class IsByTypeSwitchSecond(private val isByType: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(check: Boolean) {
        isByType.value = check
    }
}
