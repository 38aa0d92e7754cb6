/*
 * Selection callback for soil protection that stores the option at the chosen index. It stores
 * null when the index is outside the list, for example -1 or the list size. It then marks that the
 * fragment's instructions height may have changed.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState

internal class InstructionSoilProtectionSelect(
    private val soilProtections: List<String>,
    private val fragment: DirectoryItemFragment,
    private val selectedSoilProtection: MutableState<String?>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        selectedSoilProtection.value = soilProtections.getOrNull(index)
        fragment.instructionsHeightMightBeChanged = true
    }
}
