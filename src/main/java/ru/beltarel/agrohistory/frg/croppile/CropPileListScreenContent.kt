/*
 * Composable wrapper that renders the list fragment's CropPileListScreen when invoked.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.runtime.Composable

internal class CropPileListScreenContent(
    private val listFragment: CropPileListFragment
) {
    @Composable
    operator fun invoke() {
        listFragment.CropPileListScreen()
    }
}
