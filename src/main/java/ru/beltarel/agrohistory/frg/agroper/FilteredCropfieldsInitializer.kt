/*
 * Creates a new Compose state holding an empty string, so each caller starts from its own blank
 * value.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object FilteredCropfieldsInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
