/*
 * Composable that shows the Material filled Add vector icon, tinted white, with an empty string as
 * its content description.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun CropPileListFragmentAddIcon() {

    Icon(Icons.Filled.Add, "", tint = Color.White)

}
