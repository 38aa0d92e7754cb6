/*
 * An action that closes a spinner menu by setting its shared expanded state to false.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.runtime.MutableState

internal class SpinnerCollapseAction(
    private val expandedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        expandedState.value = false
    }
}
