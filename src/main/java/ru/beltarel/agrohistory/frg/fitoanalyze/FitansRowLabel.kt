/*
 * Shows, inside a row, the names of the inspections on the recommendation held in the given state
 * as one text. Reading the state's value ties the label to changes of that recommendation.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Recommendation

@Composable
@Suppress("FunctionName")
internal fun RowScope.FitansRowLabel(recommendationState: State<Recommendation?>) {
    // With no recommendation or no inspections the label is blank.
    val fitans = recommendationState.value?.inspections?.joinToString { it.name } ?: ""
    // Inspections named A and B give "A, B", the default joinToString separator. Text longer than
    // five lines is cut with an ellipsis, and 16 dp is left after it.
    Text(text = fitans, color = colorResource(R.color.textColorDark), overflow = TextOverflow.Ellipsis, maxLines = 5, modifier = Modifier.padding(end = 16.dp))
}
