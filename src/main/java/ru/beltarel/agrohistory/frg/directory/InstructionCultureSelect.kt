/*
 * Selection callback for cultures that stores the culture at the chosen index. It stores null when
 * the index is outside the list, such as -1, or 3 with three cultures. It then marks that the
 * fragment's instructions height may have changed.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState

internal class InstructionCultureSelect(
    private val cultures: List<String>,
    private val fragment: DirectoryItemFragment,
    private val selectedCulture: MutableState<String?>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        selectedCulture.value = cultures.getOrNull(index)
        fragment.instructionsHeightMightBeChanged = true
    }
}
