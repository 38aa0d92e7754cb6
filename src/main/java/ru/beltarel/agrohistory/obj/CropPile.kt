package ru.beltarel.agrohistory.obj

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import ru.beltarel.agrohistory.R

/**
 * Must be composable, since colorResource reads resources from the current composition.
 */
@Composable
fun CropPile?.getStatusColor(): Color {
    // No pile: fall back to the default text color
    if (this == null) return colorResource(R.color.textColorDark)
    return CropPile.getStatusColor(status)
}
