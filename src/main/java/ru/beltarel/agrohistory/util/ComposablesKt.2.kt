package ru.beltarel.agrohistory.util

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.spannableStringToAnnotatedString
import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

// One inventory row: name and norm; unless read-only, a menu button with edit and delete actions.
@Composable
fun InventoryListItem(
    item: RecommendationInventoryItem,
    isReadOnly: Boolean,
    onEdit: ((RecommendationInventoryItem) -> Unit)? = null,
    onDelete: ((RecommendationInventoryItem) -> Unit)? = null
) {
    Row(
        modifier = Modifier.padding(top = 4.dp, end = 8.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The weight takes only the width left after the menu icon, so a long name is cut to one
        // line with an ellipsis instead of pushing the icon out of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = spannableStringToAnnotatedString(item.inventoryName),
                color = colorResource(R.color.textColorDark),
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Text(
                text = stringResource(
                    R.string.inventory_request_list_item_norm,
                    item.norm.toStrNoTrailingZeroes("%.2f"),
                    item.unitName,
                    stringResource(R.string.unit_ga)
                ),
                color = colorResource(R.color.textColorDark)
            )
        }
        if (!isReadOnly) {
            Box(modifier = Modifier.align(Alignment.CenterVertically)) {
                // Because this state lives inside the read-only check, switching the row to
                // read-only drops it and the menu starts closed when editing is allowed again.
                var expanded by remember { mutableStateOf(false) }
                // The 12dp padding inside the 48dp size leaves a 24dp glyph.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_baseline_more_vert_24),
                    contentDescription = "",
                    modifier = Modifier
                        .size(48.dp)
                        .padding(12.dp)
                        .clickable { expanded = !expanded },
                    tint = colorResource(R.color.textColorDark)
                )
                // The last callback only closes the menu and calls neither action.
                InventoryItemMenu(
                    expanded,
                    item,
                    {
                        // The menu closes even when no edit callback was given.
                        expanded = false
                        onEdit?.invoke(it)
                    },
                    {
                        // The menu closes even when no delete callback was given.
                        expanded = false
                        onDelete?.invoke(it)
                    },
                    { expanded = false }
                )
            }
        }
    }
}
