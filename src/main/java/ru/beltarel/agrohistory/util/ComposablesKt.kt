package ru.beltarel.agrohistory.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Renders each section as a clickable header row, followed by its items only while that section is
 * expanded.
 */
@Composable
fun <T> CollapsableColumn(
    modifier: Modifier = Modifier,
    sections: List<CollapsableSection<T>>,
    onRowCompose: @Composable (T) -> Unit,
) {
    // Every section starts collapsed
    val isCollapsed = rememberMutableStateListOf(sections) { sections.map { true }.toMutableStateList() }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        sections.forEachIndexed { index, section ->
            val collapsed = isCollapsed[index]
            // Keyed on collapsed because the lambda captures that value; without the key it would
            // keep writing the first value's negation, and toggling would stop after one click.
            val onToggleCollapsed = remember(isCollapsed, index, collapsed) {
                {
                    isCollapsed[index] = !collapsed
                }
            }

            Row(
                modifier = Modifier.clickable(onClick = onToggleCollapsed),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    imageVector = if (collapsed) {
                        // Down arrow means collapsed and up arrow means expanded.
                        Icons.Filled.KeyboardArrowDown
                    } else {
                        Icons.Filled.KeyboardArrowUp
                    },
                    contentDescription = "",
                    tint = Color.LightGray
                )
                Text(
                    text = section.title,
                    modifier = Modifier
                        .padding(vertical = 12.dp)
                        .weight(1f),
                    fontWeight = FontWeight.SemiBold
                )
            }

            Divider()

            // A section with no items shows only its header and divider when expanded.
            if (!collapsed) {
                section.items.forEach { item ->
                    Column(
                        modifier = Modifier
                            .wrapContentHeight()
                            .padding(start = 32.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Each item is indented 32dp and gets its own divider below it.
                        onRowCompose(item)
                        Divider()
                    }
                }
            }
        }
    }
}
