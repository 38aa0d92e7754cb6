/*
 * Composable for the comment cell. When mode is 1 it shows the observed recommendation's comment
 * as plain text; otherwise it shows an editable TextField bound to the view model's comment. Edits
 * go through CommentTextChange, which writes each new value straight into viewModel.comment.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R

@Composable
fun CommentRowContent(scope: RowScope, viewModel: RecommendationViewModel) {
    if (viewModel.mode == 1) {
        // Needs recommendationLive to be non-null in mode 1, since !! throws otherwise; a missing
        // recommendation or comment shows as empty text.
        val recommendation = viewModel.recommendationLive!!.observeAsState()

        Text(
            text = recommendation.value?.comment ?: "",
            modifier = Modifier.padding(end = 16.dp),
            color = colorResource(id = R.color.textColorDark)
        )
    } else {
        // A null comment shows as an empty field; the transparent background, accent cursor and
        // accent underline are set through textFieldColors.
        TextField(
            value = viewModel.comment ?: "",
            onValueChange = CommentTextChange(viewModel),
            modifier = with(scope) { Modifier.align(Alignment.CenterVertically) }
                .padding(end = 16.dp)
                .fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.comment)) },
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = Color.Transparent,
                cursorColor = colorResource(id = R.color.colorAccent),
                focusedIndicatorColor = colorResource(id = R.color.colorAccent)
            )
        )
    }
}
