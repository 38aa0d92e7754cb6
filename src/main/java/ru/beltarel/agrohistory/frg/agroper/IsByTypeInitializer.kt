/*
 * Creates a new Compose state set to false, so each caller gets its own separate flag.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object IsByTypeInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
