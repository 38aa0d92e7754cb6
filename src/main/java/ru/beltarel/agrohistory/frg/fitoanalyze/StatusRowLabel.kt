/*
 * Shows the recommendation's status name in its status colour. With no recommendation, or a null
 * name or colour, it falls back to blank text in the dark text colour.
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

@Composable
@Suppress("FunctionName")
internal fun RowScope.StatusRowLabel(recommendationState: State<Recommendation?>) {
    val statusName = recommendationState.value?.statusName ?: ""
    // statusColor is passed to colorResource, so it must be a colour resource id, not an ARGB
    // value.
    val color = recommendationState.value?.statusColor ?: R.color.textColorDark
    Text(text = statusName, color = colorResource(color), modifier = Modifier.padding(end = 16.dp))
}
