package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter
import ru.beltarel.agrohistory.util.SearchableSpinnerComposable

internal class CultureRowContent(
    private val vm: RecommendationViewModel,
    private val culturesAdapter: CultureSpinnerAdapter,
    private val onItemsSelected: (String) -> Unit,
) : @Composable (RowScope.() -> Unit) {
    @Composable
    override fun invoke(scope: RowScope) {
        // Alignment is only reachable inside RowScope, so the scope passed in is used to center
        // the spinner vertically in the row.
        val modifier = with(scope) { Modifier.align(Alignment.CenterVertically) }

        SearchableSpinnerComposable(
            modifier = modifier,
            init = CultureSpinnerInitializer(vm, culturesAdapter, onItemsSelected),
        )
    }
}
