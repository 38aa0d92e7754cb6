/*
 * Two culture cells share one name. A composable function shows the recommendation's culture name
 * as read-only styled text, and an internal class whose invoke hosts a
 * SearchableSpinnerComposable. The spinner is set up by CultureSpinnerSetup, which selects the
 * view model's culture and reports picks through onItemsSelected.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import ru.beltarel.agrohistory.obj.Recommendation
import ru.beltarel.agrohistory.util.SearchableSpinnerComposable

@Composable
fun CultureRowContent(scope: RowScope, recommendationState: State<Recommendation?>) {
    // A null recommendation or culture name becomes an empty string before conversion to an
    // AnnotatedString.
    Text(
        text =  spannableStringToAnnotatedString(
            recommendationState.value?.cultureName
                ?: ""
        ),
        modifier = Modifier.padding(end = 16.dp),
        color = colorResource(id = R.color.textColorDark)
    )
}

internal class CultureRowContent(
    private val vm: RecommendationViewModel,
    private val culturesAdapter: CultureSpinnerAdapter,
    private val onItemsSelected: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Centers the spinner vertically within the row that supplies the scope.
        val modifier = with(scope) { Modifier.align(Alignment.CenterVertically) }

        SearchableSpinnerComposable(
            modifier = modifier,
            update = CultureSpinnerSetup(vm, culturesAdapter, onItemsSelected),
        )
    }
}
