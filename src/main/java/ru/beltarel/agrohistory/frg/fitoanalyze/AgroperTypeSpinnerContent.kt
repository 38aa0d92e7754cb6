/*
 * Embeds a classic Android Spinner for operation types in a Compose row at full width.
 * AgroperTypeSpinnerFactory builds the Spinner when the AndroidView is first created.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import ru.beltarel.agrohistory.util.SpinnerUtil

internal class AgroperTypeSpinnerContent(
    private val agroperTypesAdapter: SpinnerUtil.NothingSelectedSpinnerAdapter,
    private val vm: RecommendationViewModel
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Later recompositions do not rerun the factory, so the user's selection is not rebuilt.
        AndroidView(
            factory = AgroperTypeSpinnerFactory(agroperTypesAdapter, vm),
            modifier = Modifier.fillMaxWidth()
        )
    }
}
