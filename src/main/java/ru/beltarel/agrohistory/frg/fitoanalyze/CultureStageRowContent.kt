/*
 * Places a searchable spinner for picking a culture stage, vertically centred in the caller's row.
 * It passes a CultureStageSpinnerInit built from the view model and stage adapter as the spinner's
 * update callback.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import ru.beltarel.agrohistory.commons.adapters.CultureStageSpinnerAdapter
import ru.beltarel.agrohistory.util.SearchableSpinnerComposable

internal class CultureStageRowContent(
    private val vm: RecommendationViewModel,
    private val stagesAdapter: CultureStageSpinnerAdapter,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // align is only reachable inside RowScope, which is why the with block is needed.
        val modifier = with(scope) { Modifier.align(Alignment.CenterVertically) }

        // The second argument is false while cultureId is empty, so it depends on whether a
        // culture has been chosen.
        SearchableSpinnerComposable(
            modifier,
            vm.cultureId.isNotEmpty(),
            update = CultureStageSpinnerInit(vm, stagesAdapter),
        )
    }
}
