/*
 * Places a searchable spinner for picking inspections, centred vertically in the row. The spinner
 * view it receives is configured by a FitansRowSpinnerSetup built from the view model, the adapter
 * and the selection callback.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.beltarel.agrohistory.commons.adapters.FitanSpinnerAdapter
import ru.beltarel.agrohistory.obj.FitanLite
import ru.beltarel.agrohistory.util.SearchableSpinnerComposable

@Composable
@Suppress("FunctionName")
internal fun RowScope.FitansRowSpinner(vm: RecommendationViewModel, fitansAdapter: FitanSpinnerAdapter, onItemsSelected: (List<FitanLite>) -> Unit) {
    SearchableSpinnerComposable(Modifier.align(Alignment.CenterVertically)) { spinner ->
        FitansRowSpinnerSetup(vm, fitansAdapter, onItemsSelected).invoke(spinner)
    }
}
