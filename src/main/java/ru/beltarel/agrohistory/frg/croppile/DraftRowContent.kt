/*
 * Draws the draft checkbox with a localized label, sending every change through
 * DraftRowCheckedSetter into the view model.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.LabelledCheckBox

/**
 * The checkbox shows isDraft as passed in, while ticks go to vm.isDraft.
 */
class DraftRowContent(
    private val vm: CropPileViewModel,
    private val isDraft: Boolean,
) {
    @Composable
    fun invoke(rowScope: RowScope) {
        val label = stringResource(R.string.draft)
        // The checkbox is disabled only while vm.mode equals 1; any other mode value leaves it
        // editable.
        val enabled = vm.mode != 1
        LabelledCheckBox(
            checked = isDraft,
            onCheckedChange = DraftRowCheckedSetter(vm),
            label = label,
            enabled = enabled,
        )
    }
}
