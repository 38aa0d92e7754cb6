/*
 * Builds the status row as a spinner over the given status labels. The view model's status is used
 * as the selected index.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.SpinnerComposable

internal class CropPileFragmentStatusRowContent(
    private val statuses: Array<String>,
    private val model: CropPileViewModel
): @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // The same int flows three ways: it picks the current label, it is mapped to an item
        // colour by CropPile.getStatusColor, and a selection writes it back to the model.
        SpinnerComposable(
            values = statuses,
            currentIndex = model.status,
            label = stringResource(id = R.string.status),
            itemColor = CropPileFragmentStatusRowIconColor,
            onItemSelected = CropPileFragmentStatusRowStatusChange(
                model = model
            )
        )
    }

}
