/*
 * Draws a vertical radio-button group with one row per entry of statuses, each compared against
 * model.status. Tapping a row hands model and that status to StatusRowSetStatus. Each label is
 * looked up in names, using the status value as the index.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

import ru.beltarel.agrohistory.R

internal class StatusRowContent(
    private val statuses: Array<Int>,
    private val model: RecommendationViewModel,
    private val names: Array<String>
) {

    @Composable
    operator fun RowScope.invoke() {
        Column(verticalArrangement = Arrangement.Top) {
            // Rows follow array order; a duplicated status gives duplicate rows that show as
            // selected together.
            for (status in statuses) {
                Row(
                    Modifier
                        .padding(vertical = 8.dp)
                        .selectable(
                            selected = (model.status == status),
                            onClick = StatusRowSetStatus(model, status),
                            role = Role.RadioButton
                        ),
                    Arrangement.Start,
                    Alignment.CenterVertically,
                ) {
                    RadioButton(
                        selected = (model.status == status),
                        onClick = null
                    )
                    Text(
                        text = when (status) {
                            in names.indices -> {
                                names[status]
                            }

                            else -> {
                                "?"
                            }
                        },
                        modifier = Modifier.padding(start = 8.dp),
                        color = colorResource(id = R.color.textColorDark)
                    )
                }
            }
        }
    }
}
