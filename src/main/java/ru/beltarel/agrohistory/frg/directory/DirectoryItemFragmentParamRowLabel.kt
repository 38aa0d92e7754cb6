/*
 * Draws one parameter's text as a full-width clickable label whose line limit follows a shared
 * expanded state. A tap runs a toggle that flips that state. Because the label reads
 * expanded.value while composing, the change recomposes it with the other line limit.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import ru.beltarel.agrohistory.R

    internal class DirectoryItemFragmentParamRowLabel(
        private val expanded: MutableState<Boolean>,
        private val param: Pair<Int, Any?>,
    ) {
        @Composable
        operator fun invoke() {
            // Keyed on the state object, so recompositions reuse one toggle unless a different
            // state is passed.
            val onClick = remember(expanded) { DirectoryItemFragmentParamRowToggle(expanded) }
            // Only a String second value is shown; null or any other type renders as empty text.
            Text(
                text = param.second as? String ?: "",
                modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClick),
                color = colorResource(id = R.color.textColorDark),
                fontSize = 16.sp,
                overflow = TextOverflow.Ellipsis,
                // collapsed text is limited to a few lines, expanded text shows almost everything
                maxLines = if (!expanded.value) 5 else 100,
            )
        }
    }
