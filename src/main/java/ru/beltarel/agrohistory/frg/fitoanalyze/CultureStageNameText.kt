/*
 * Shows the current recommendation's culture stage name as a dark text label with end padding. It
 * reads the name from a Compose State, so the label recomposes when that state's value changes.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Recommendation

internal class CultureStageNameText(
    private val recommendationState: State<Recommendation?>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // A null recommendation gives an empty label instead of failing.
        val text = recommendationState.value?.cultureStageName ?: ""

        Text(
            text = text,
            modifier = Modifier.padding(end = 16.dp),
            color = colorResource(id = R.color.textColorDark)
        )
    }
}
