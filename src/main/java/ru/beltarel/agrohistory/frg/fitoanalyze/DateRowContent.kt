/*
 * Builds a row that shows a date as dark 16sp text. When the view model's mode is 1, it also adds
 * an underlined link at the row's end that leads to the recommendation's operations. The link
 * observes recommendationLive as state, so it appears or disappears as the operation list fills or
 * empties. Its click is handled by DateRowOperationClick, which receives the same state.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.OffsetDateTime
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.toDateTimeStringNonNull

internal class DateRowContent(
    private val date: OffsetDateTime,
    private val recommendationFragment: RecommendationFragment
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        val modifier = with(scope) { Modifier.align(Alignment.CenterVertically) }

        Text(
            modifier = modifier,
            text = date.toDateTimeStringNonNull(),
            color = colorResource(id = R.color.textColorDark),
            fontSize = 16.sp
        )

        if (recommendationFragment.vm.mode == 1) {
            // The weighted spacer takes up the free width, which pushes the link to the row's end.
            Spacer(with(scope) { Modifier.weight(1f) })

            // recommendationLive must be non-null whenever mode is 1, or the !! throws.
            val state = recommendationFragment.vm.recommendationLive!!.observeAsState()

            // isNullOrEmpty covers a null recommendation, a null list and an empty list. The link
            // shows only when at least one operation exists.
            if (!state.value?.operations.isNullOrEmpty()) {
                Text(
                    modifier = Modifier.padding(end = 16.dp).clickable(onClick = DateRowOperationClick(recommendationFragment, state)),
                    text = stringResource(R.string.agroper),
                    color = colorResource(id = R.color.colorPrimary),
                    style = TextStyle(fontSize = 16.sp, textDecoration = TextDecoration.Underline)
                )
            }
        }
    }
}
