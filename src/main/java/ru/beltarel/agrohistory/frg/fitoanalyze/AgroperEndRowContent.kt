/*
 * Draws the end-date cell of a row as a small caption over the date, or as a single light
 * placeholder label when there is no date. When vm.mode is 1, the date comes from the observed
 * recommendation and the text cannot be clicked. Otherwise the cell shows the view model's own end
 * date, and a tap opens AgroperEndDatePicker.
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

internal class AgroperEndRowContent(
    private val vm: RecommendationViewModel,
    private val fragment: RecommendationFragment
) {

    @Composable
    operator fun invoke(rowScope: RowScope) {
        Column(
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
            modifier = rowScope.run { Modifier.align(Alignment.CenterVertically) }
        ) {
            // Computed in every mode, but used only when mode is not 1.
            val operationEndDate = vm.operationEndDate?.toDateString()
            val dateString = if (vm.mode == 1) {
                // observeAsState subscribes this composable to the LiveData, so a new
                // recommendation recomposes the cell; recommendationLive must be non-null in this
                // mode.
                vm.recommendationLive!!.observeAsState().value?.operationEndDate?.toDateString()
            } else {
                operationEndDate
            }
            if (dateString != null) {
                Text(
                    text = stringResource(id = R.string.recommended_agroper_end),
                    color = colorResource(R.color.textColorDark),
                    fontSize = 12.sp
                )
            }
            // With no date, the caption string itself becomes the placeholder text.
            Text(
                text = dateString ?: stringResource(id = R.string.recommended_agroper_end),
                modifier = if (vm.mode != 1) {
                    Modifier.clickable(onClick = AgroperEndDatePicker(fragment, vm))
                } else {
                    Modifier
                },
                color = if (dateString != null) {
                    colorResource(R.color.textColorDark)
                } else {
                    colorResource(R.color.textColorLight)
                },
                fontSize = 16.sp
            )
        }
    }
}
