/*
 * Gives every expiration type item the same dark text color, ignoring the index it receives.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource

import ru.beltarel.agrohistory.R

val ExpirationTypeColorProvider: @Composable (Int) -> Color = {
    colorResource(R.color.textColorDark)
}
