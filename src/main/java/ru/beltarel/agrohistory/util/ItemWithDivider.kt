/*
 * Renders one lazy-list row by index: the caller's row composable receives items[index] inside a
 * column indented 32dp from the start, and a divider is drawn below it.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ItemWithDivider(
    private val items: List<Item?>,
    private val onRowCompose: @Composable (Item?) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        Column(
            modifier = Modifier
                .wrapContentHeight()
                .padding(start = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Entries may be null because the list holds Item?, so onRowCompose must handle null;
            // the index must be valid for items.
            onRowCompose(items[index])
            Divider()
        }
    }
}
