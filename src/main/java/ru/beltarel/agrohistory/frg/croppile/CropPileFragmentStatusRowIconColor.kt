/*
 * A single shared composable mapping that turns a status int into its item colour through
 * CropPile.getStatusColor.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.beltarel.agrohistory.obj.CropPile

internal object CropPileFragmentStatusRowIconColor: @Composable (Int) -> Color {

    @Composable
    override fun invoke(status: Int) = CropPile.getStatusColor(status)

}
