/*
 * Draws one spinner entry as text, colored by calling itemColor with the entry's index, so each
 * entry can have its own color.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.SpinnerItemText(
    value: String,
    index: Int,
    itemColor: @Composable (Int) -> Color
) = Text(text = value, color = itemColor(index))
