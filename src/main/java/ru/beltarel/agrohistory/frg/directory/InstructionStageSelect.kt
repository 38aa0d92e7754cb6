/*
 * Selection callback for stages that stores the stage at the chosen index, or null when the index
 * is outside the list, such as 5 with two stages. It then marks that the fragment's instructions
 * height may have changed.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState

internal class InstructionStageSelect(
    private val stages: List<String>,
    private val fragment: DirectoryItemFragment,
    private val selectedStage: MutableState<String?>
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        selectedStage.value = stages.getOrNull(index)
        fragment.instructionsHeightMightBeChanged = true
    }
}
