/*
 * Invoking this object creates a new Compose state for the selected subtype id, which starts as
 * null.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditRemainingViewModelSelectedSubtypeId : () -> MutableState<String?> {
    override operator fun invoke(): MutableState<String?> {
        return mutableStateOf(null)
    }
}
