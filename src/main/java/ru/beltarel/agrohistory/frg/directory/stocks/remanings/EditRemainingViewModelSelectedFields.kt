/*
 * Invoking this object creates a new Compose state that holds an empty list of selected crop
 * fields, so each caller gets its own state.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

internal object EditRemainingViewModelSelectedFields : () -> MutableState<List<CropfieldWithStyleSimple>> {
    override operator fun invoke(): MutableState<List<CropfieldWithStyleSimple>> {
        return mutableStateOf(listOf())
    }
}
