/*
 * Shows the editable version of the fields row: a searchable spinner for picking fields, with the
 * total area of vm.selectedFields above it. FieldsRowSpinnerSetup configures the spinner view and
 * attaches a listener that passes the adapter's checked items to onItemsSelected. The area line
 * follows the view model, not the adapter directly.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CropfieldSpinnerAdapter
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.util.SearchableSpinnerComposable

internal class FieldsRowSpinner(
    private val vm: RecommendationViewModel,
    private val cropfieldsAdapter: CropfieldSpinnerAdapter,
    private val onItemsSelected: (List<CropfieldWithStyleSimple>) -> Unit
) {

    @Composable
    operator fun invoke(rs: RowScope) {
        // The column is centred vertically in the surrounding row through the RowScope's align
        // modifier.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = rs.run { Modifier.align(Alignment.CenterVertically) }
        ) {
            // No area line is drawn while nothing is selected.
            if (vm.selectedFields.isNotEmpty()) {
                // Fields without factSquare add 0.0, so areas of 4.0 and null sum to 4.0.
                val square = vm.selectedFields.sumOf { it.factSquare ?: 0.0 }
                Text(
                    text = stringResource(id = R.string.square_double_ha, square),
                    modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                    color = colorResource(id = R.color.textColorDark),
                    fontSize = 12.sp,
                    textAlign = TextAlign.End,
                )
            }
            // A new setup object is built on each recomposition, always with the same view model,
            // adapter and callback.
            SearchableSpinnerComposable(
                update = FieldsRowSpinnerSetup(vm, cropfieldsAdapter, onItemsSelected)
            )
        }
    }
}
