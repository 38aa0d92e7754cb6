/*
 * Composable that draws the bundled map drawable as an icon; the white tint replaces whatever
 * colours the drawable uses.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import ru.beltarel.agrohistory.R

@Composable
fun CropPileListFragmentMapIcon() {

    Icon(painter = painterResource(R.drawable.ic_baseline_map_24px), "", tint = Color.White)

}
