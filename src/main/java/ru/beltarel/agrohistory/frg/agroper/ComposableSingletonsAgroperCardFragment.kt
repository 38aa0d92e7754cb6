/*
 * Holds one reusable composable lambda that draws the inventory caption as 16sp dark text.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import ru.beltarel.agrohistory.R

internal object ComposableSingletonsAgroperCardFragment {
    /**
     * The RowScope receiver means it can only be passed to a Row-style content slot.
     */
    val inventoryCaption: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(id = R.string.inventory),
            color = colorResource(R.color.textColorDark),
            fontSize = 16.sp
        )
    }
}
