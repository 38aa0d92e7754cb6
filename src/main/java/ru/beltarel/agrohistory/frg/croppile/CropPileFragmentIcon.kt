/*
 * Composable that draws one bundled drawable resource as an icon, tinted white in place of the
 * drawable's own colours.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import ru.beltarel.agrohistory.R

@Composable
fun CropPileFragmentIcon() {

    Icon(painter = painterResource(id = R.drawable.ic_playlist_add_black_24dp), "", tint = Color.White)

}
