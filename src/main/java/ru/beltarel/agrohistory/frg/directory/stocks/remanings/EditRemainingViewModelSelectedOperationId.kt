/*
 * Invoking this object creates a new Compose state for the selected operation id, which starts as
 * null.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EditRemainingViewModelSelectedOperationId : () -> MutableState<String?> {
    override operator fun invoke(): MutableState<String?> {
        return mutableStateOf(null)
    }
}
