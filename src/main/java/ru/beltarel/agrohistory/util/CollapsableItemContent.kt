/*
 * Draws the clickable header row of one collapsible section in a lazy list: an arrow icon and the
 * section title, followed by a divider. Clicking writes a new collapsed flag into the shared state
 * list at this item's index, so anything reading that slot recomposes.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class CollapsableItemContent(
    private val collapsedState: SnapshotStateList<Boolean>,
    private val index: Int, private val collapsed: Boolean,
    private val dataItem: CollapsableSection<*>
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.clickable { collapsedState[index] = !collapsed },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Down arrow while collapsed, up arrow while expanded.
            Icon(
                imageVector = if (collapsed) {
                    Icons.Filled.KeyboardArrowDown
                } else {
                    Icons.Filled.KeyboardArrowUp
                },
                contentDescription = "",
                modifier = Modifier.padding(horizontal = 8.dp),
                tint = Color.LightGray
            )
            // weight(1f) gives the title all width left after the icon.
            Text(
                modifier = Modifier
                    .padding(vertical = 12.dp)
                    .weight(1f),
                text = dataItem.title,
                fontWeight = FontWeight.SemiBold
            )
        }
        Divider()
    }
}
