/*
 * Shows the fields attached to the current recommendation inside a row: an optional right-aligned
 * total-area line above a list of field names. Both texts are read from recommendationState during
 * composition, so a change to that state redraws the label.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Recommendation

/**
 * Holds only the State it reads; the RowScope passed to invoke is not used.
 */
internal class FieldsRowLabel(
    private val recommendationState: State<Recommendation?>
) {

    @Composable
    operator fun invoke(rs: RowScope) {
        Column (
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ){
            recommendationState.value?.let {
                // The area line appears only when a recommendation exists and has at least one
                // field; a null or empty list skips it.
                if (!(it.fields.isNullOrEmpty())) {
                    // Missing areas count as 0.0, so fields of 12.5, none and 3.0 give 15.5.
                    val sq: Double = recommendationState.value?.fields?.sumOf { fld ->
                        fld.factSquare ?: 0.0
                    } ?: 0.0
                    Text(
                        text = stringResource(id = R.string.square_double_ha, sq),
                        modifier = Modifier.fillMaxWidth().padding(end = 8.dp),
                        color = colorResource(id = R.color.textColorDark),
                        fontSize = 12.sp,
                        textAlign = TextAlign.End,
                    )
                }
            }
            // Names are joined with the default ", " separator and cut with an ellipsis after five
            // lines; with no recommendation or fields the text is empty.
            Text(
                text = recommendationState.value?.fields?.joinToString(transform = { simple -> simple.name }) ?: "",
                modifier = Modifier.padding(end = 16.dp),
                color = colorResource(id = R.color.textColorDark),
                overflow = TextOverflow.Ellipsis,
                maxLines = 5
            )
        }


    }
}
