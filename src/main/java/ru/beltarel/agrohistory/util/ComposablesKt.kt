/*
 * Reusable Compose pieces: a column of titled sections that expand and collapse and draw their
 * items through a caller-supplied composable, an inventory row with an edit/delete dropdown, and
 * an exposed dropdown spinner that picks a string by index. Each composable keeps only its own UI
 * state: per-section collapsed flags, a per-row menu flag and the spinner's open flag. Data
 * changes go back to the caller only through callbacks, so callers own the lists and the selected
 * index. InventoryListItem drives InventoryItemMenu and closes the menu before forwarding any
 * action.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import ru.beltarel.agrohistory.obj.RecommendationInventoryItem
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.TextField

/**
 * Keeps one collapsed flag per section, read by position, so the flag list must have as many
 * entries as sections. Clicking a header flips that section's flag, and recomposition swaps the
 * arrow and shows or hides the items.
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
            // The current flag is a remember key, so the lambda is rebuilt whenever the flag
            // changes and never writes back a stale negation.
            val onToggleCollapsed = remember(isCollapsed, index, collapsed) {
                {
                    // Writing into the state list triggers the recomposition that redraws this
                    // section.
                    isCollapsed[index] = !collapsed
                }
            }

            Row(
                modifier = Modifier.clickable(onClick = onToggleCollapsed),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A down arrow marks a collapsed section and an up arrow an expanded one.
                Icon(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    imageVector = if (collapsed) {
                        Icons.Filled.KeyboardArrowDown
                    } else {
                        Icons.Filled.KeyboardArrowUp
                    },
                    contentDescription = "",
                    tint = Color.LightGray
                )
                // weight(1f) gives the title all width left after the 8dp-padded icon.
                Text(
                    text = section.title,
                    modifier = Modifier
                        .padding(vertical = 12.dp)
                        .weight(1f),
                    fontWeight = FontWeight.SemiBold
                )
            }

            Divider()

            // A collapsed section shows only its header and divider; items are not composed at
            // all.
            if (!collapsed) {
                // Each item is indented 32dp past the header and followed by its own divider.
                section.items.forEach { item ->
                    Column(
                        modifier = Modifier
                            .wrapContentHeight()
                            .padding(start = 32.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        onRowCompose(item)
                        Divider()
                    }
                }
            }
        }
    }
}

// One inventory row: name and norm; unless read-only, a menu button with edit and delete actions.
@Composable
fun InventoryListItem(
    item: RecommendationInventoryItem,
    isReadOnly: Boolean,
    onEdit: ((RecommendationInventoryItem) -> Unit)? = null,
    onDelete: ((RecommendationInventoryItem) -> Unit)? = null
) {
    // The text column takes weight(1f), so SpaceBetween leaves the menu button pinned at the end.
    Row(
        modifier = Modifier.padding(top = 4.dp, end = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = spannableStringToAnnotatedString(item.getInventoryName()),
                color = colorResource(R.color.textColorDark),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // Fills the norm template with the norm formatted by toStrNoTrailingZeroes("%.2f"),
            // the item's unit name and the unit_ga string.
            Text(
                text = stringResource(
                    R.string.inventory_request_list_item_norm,
                    item.norm.toStrNoTrailingZeroes("%.2f"),
                    item.getUnitName(),
                    stringResource(R.string.unit_ga)
                ),
                color = colorResource(R.color.textColorDark)
            )
        }
        // Read-only rows get no menu button, so onEdit and onDelete can never fire for them.
        if (!isReadOnly) {
            Box(modifier = Modifier.align(Alignment.CenterVertically)) {
                // The open flag lives inside this row, so each row's menu opens independently.
                var expanded by remember { mutableStateOf(false) }
                // A 48dp size with 12dp padding draws a 24dp icon inside a 48dp touch area; each
                // click toggles the menu.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_baseline_more_vert_24),
                    contentDescription = "",
                    modifier = Modifier
                        .size(48.dp)
                        .padding(12.dp)
                        .clickable { expanded = !expanded },
                    tint = colorResource(R.color.textColorDark)
                )
                // Every action closes the menu first; when onEdit or onDelete is null, choosing
                // that item only closes the menu.
                InventoryItemMenu(
                    expanded,
                    item,
                    {
                        expanded = false
                        onEdit?.invoke(it)
                    },
                    {
                        expanded = false
                        onDelete?.invoke(it)
                    },
                    { expanded = false }
                )
            }
        }
    }
}

@Composable
fun InventoryItemMenu(
    expanded: Boolean,
    item: RecommendationInventoryItem,
    onEdit: (item: RecommendationInventoryItem) -> Unit,
    onDelete: (item: RecommendationInventoryItem) -> Unit,
    onDismiss: (() -> Unit)? = null
) {
    // The menu holds no state of its own: it is visible only while expanded is true. It reports
    // item clicks and dismissal through callbacks, so the caller must reset expanded itself.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { onDismiss?.invoke() }
    ) {

        DropdownMenuItem(
            onClick = {
                onEdit(item)
            }
        ) {
            Text(stringResource(R.string.menu_edit))
        }

        DropdownMenuItem(
            onClick = {
                onDelete(item)
            }
        ) {
            Text("Удалить")
        }


    }
}

/**
 * The text field is read-only and disabled, so a tap on the box toggles the menu through
 * onExpandedChange. The shown text follows currentIndex alone, so the caller must pass a new index
 * after onItemSelected for the field to change.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SpinnerComposable(
    values: Array<out String>,
    currentIndex: Int,
    label: String? = null,
    itemColor: @Composable (position: Int) -> Color,
    onItemSelected: (position: Int) -> Unit = { 10 }
) {

    // The open flag is remembered, so the menu stays open or closed across recompositions.
    val expanded = remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = {
            expanded.value = !expanded.value
        }
    ) {
        // itemColor is also called with currentIndex when it is -1 or out of range, so it must
        // accept those values.
        TextField(
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            enabled = false,
            // -1 means nothing is selected; an index outside the array is shown as "?"
            value = if (currentIndex == -1) {
                ""
            } else if (currentIndex >= 0 && currentIndex <= values.lastIndex) {
                // With three values, index 2 shows the third string, index 3 shows "?", and -1
                // shows an empty field.
                values[currentIndex]
            } else {
                "?"
            },
            label = { if (!label.isNullOrEmpty()) Text(label) else label },
            onValueChange = { },
            trailingIcon = {
                ExposedDropdownMenuDefaults.TrailingIcon(
                    expanded = expanded.value
                )
            },
            colors = ExposedDropdownMenuDefaults.textFieldColors(
                textColor = itemColor(currentIndex),
                backgroundColor = Color.Transparent,
                cursorColor = colorResource(id = R.color.colorAccent),
                focusedIndicatorColor = colorResource(id = R.color.colorAccent),
                focusedLabelColor = colorResource(id = R.color.colorAccent),
                unfocusedLabelColor = colorResource(id = R.color.textColorLight),
                focusedTrailingIconColor = colorResource(id = R.color.colorAccent)
            )
        )

        // Dismissing, for example by tapping outside, closes the menu without calling
        // onItemSelected.
        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            }
        ) {
            // Each entry is colored by itemColor at its own index. Choosing one closes the menu,
            // then reports that index.
            values.forEachIndexed { index, item ->
                DropdownMenuItem(
                    onClick = {
                        expanded.value = false
                        onItemSelected(index)
                    }
                ) {
                    Text(
                        text = item,
                        color = itemColor(index),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
