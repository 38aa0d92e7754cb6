/*
 * Fills a row with the recommended operation name on the left and an underlined, accent-coloured
 * add link on the right that navigates through AgroperRowAddAction. Both read the same
 * recommendation state, so the shown name and the data handed to the new card come from one
 * source.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Recommendation

internal class AgroperRowContent(
    private val recommendationState: State<Recommendation?>,
    private val fragment: RecommendationFragment
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The name is empty while the recommendation is null or has no operation name.
        val operationName =
            recommendationState.value?.recommendedOperationName ?: ""
        Text(
            text = operationName,
            color = colorResource(R.color.textColorDark),
            modifier = rowScope.run { Modifier
                .padding(end = 16.dp).weight(1.0f) }
        )
        Text(
            text = stringResource(id = R.string.recommendation_agroper_add),
            color = colorResource(R.color.colorAccent),
            style = TextStyle(
                textDecoration = TextDecoration.Underline,
                fontSize = 16.sp
            ),
            modifier = Modifier
                .padding(end = 16.dp).clickable(onClick = AgroperRowAddAction(fragment, recommendationState))
        )
    }
}
