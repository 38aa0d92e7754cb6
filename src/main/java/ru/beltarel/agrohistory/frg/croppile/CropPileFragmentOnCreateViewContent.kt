/*
 * Composable content for the fragment's view that draws the fragment's CropPileScreen.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.runtime.Composable

internal class CropPileFragmentOnCreateViewContent(
    private val fragment: CropPileFragment
): @Composable () -> Unit {

    @Composable
    override fun invoke() {
        fragment.CropPileScreen()
    }

}
