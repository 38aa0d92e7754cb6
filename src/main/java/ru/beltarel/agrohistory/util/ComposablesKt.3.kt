package ru.beltarel.agrohistory.util

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.ExposedDropdownMenuDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

/**
 * The menu never closes itself. The caller owns expanded and must set it false in onEdit, onDelete
 * or onDismiss.
 */
@Composable
fun InventoryItemMenu(
    expanded: Boolean,
    item: RecommendationInventoryItem,
    onEdit: (item: RecommendationInventoryItem) -> Unit,
    onDelete: (item: RecommendationInventoryItem) -> Unit,
    onDismiss: (() -> Unit)? = null
) {
    // With onDismiss left null, outside taps and back presses do nothing and the menu stays open.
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

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun SpinnerComposable(
    values: Array<out String>,
    currentIndex: Int,
    label: String? = null,
    itemColor: @Composable (position: Int) -> Color,
    onItemSelected: (position: Int) -> Unit = { 10 }
) {

    // Open/closed state is kept here across recompositions, not by the caller; it starts closed.
    val expanded = remember { mutableStateOf(false) }

    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = {
            expanded.value = !expanded.value
        }
    ) {
        // The field is read-only and disabled, so it never takes typed input, and tapping is left
        // to the surrounding box. Its text colour comes from itemColor(currentIndex), so itemColor
        // is also called with -1 or an out-of-range index and must accept those.
        TextField(
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            enabled = false,
            // -1 means nothing is selected; an index outside the array is shown as "?"
            value = if (currentIndex == -1) {
                ""
            } else if (currentIndex >= 0 && currentIndex <= values.lastIndex) {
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

        ExposedDropdownMenu(
            expanded = expanded.value,
            onDismissRequest = {
                expanded.value = false
            }
        ) {
            // Clicking an entry closes the menu before reporting its index, so the caller gets the
            // position, not the string.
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
