/*
 * Composable for the operation start cell, showing a caption and a date. The date comes from the
 * observed recommendation when mode is 1 and from the view model otherwise. Outside mode 1 the
 * date text is clickable and runs AgroperStartDateClick, which writes the start date back into the
 * same view model.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.toDateString

@Composable
fun AgroperStartRowContent(
    scope: RowScope,
    viewModel: RecommendationViewModel,
    fragment: RecommendationFragment
) {
    Column(
        modifier = with(scope) { Modifier.align(Alignment.CenterVertically) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        var agroperStartDateLabel: String? =
            viewModel.operationStartDate?.toDateString()
        // Mode 1 replaces the view-model date with the recommendation's, and needs
        // recommendationLive to be non-null, since !! throws otherwise.
        if (viewModel.mode == 1) {
            val recommendation =
                viewModel.recommendationLive!!.observeAsState()
            agroperStartDateLabel =
                recommendation.value?.operationStartDate?.toDateString()
        }

        // The small caption appears only once a date exists; with none, the main text below shows
        // the same caption string as a placeholder.
        agroperStartDateLabel?.let {
            Text(
                text = stringResource(id = R.string.recommended_agroper_start),
                color = colorResource(id = R.color.textColorDark),
                fontSize = 12.sp
            )
        }
        val clickable =
            if (viewModel.mode == 1)
                Modifier
            else Modifier.clickable(onClick = AgroperStartDateClick(fragment, viewModel))

        Text(
            text = agroperStartDateLabel ?: stringResource(id = R.string.recommended_agroper_start),
            modifier = clickable,
            color =
            if (agroperStartDateLabel != null)
                colorResource(id = R.color.textColorDark)
            else colorResource(id = R.color.textColorLight),
            fontSize = 16.sp
        )
    }
}
