/*
 * Fills a lazy column with one row per paged crop pile, each row followed by an indented divider.
 * Tapping a row builds a CropPileFragment for that pile and shows it through the hosting
 * MainActivity.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Divider
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.obj.CropPile

internal class CropPileListContent(
    val lazyCropPiles: LazyPagingItems<CropPile>?,
    val listFragment: CropPileListFragment,
) : (LazyListScope) -> Unit{
    override fun invoke(lazyColumn: LazyListScope) {
        // A null paging source adds no rows at all.
        lazyCropPiles?.let { cropPiles ->
            lazyColumn.items(cropPiles.itemCount) { index ->
                cropPiles[index]?.let { cropPileItem ->
                    cropPileItem.CropPileListItem(cropPile = cropPileItem, onItemClicked = { it ->
                        val fs = CropPileFragment.newInstance(1, it)
                        (listFragment.activity as MainActivity)
                            .setCurrentFragment(fs, true, null)
                    })
                    Divider(startIndent = 8.dp)
                }
            }
        }
    }
}
