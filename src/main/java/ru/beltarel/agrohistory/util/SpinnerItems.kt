/*
 * Adds one dropdown menu item for each string. Clicking an item closes the menu through the shared
 * expanded state and then reports the item's position to onItemSelected.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun ColumnScope.SpinnerItems(
    values: Array<String>,
    expandedState: MutableState<Boolean>,
    onItemSelected: (Int) -> Unit,
    itemColor: @Composable (Int) -> Color
) {
    // Indexes follow array order, so the first value is 0. The same index picks both the color and
    // the reported selection.
    values.forEachIndexed { index, s ->
        DropdownMenuItem(
            onClick = {
                // Close the menu before reporting the selection
                expandedState.value = false
                onItemSelected(index)
            }
        ) {
            SpinnerItemText(s, index, itemColor)
        }
    }
}
