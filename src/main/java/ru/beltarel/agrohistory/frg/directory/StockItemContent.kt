package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems
import ru.beltarel.agrohistory.obj.DirectoryItemFull
import ru.beltarel.agrohistory.obj.Stock

/**
 * One row of the stocks directory; a tap opens the stock's details. Unloaded entries draw nothing.
 */
internal fun StockItemContent(
    lazyItems: LazyPagingItems<DirectoryItemFull>,
    vm: DirectoryListViewModel,
    fragment: DirectoryListFragment
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    (lazyItems[index] as? Stock)?.let { stock ->
        stock.StockListItem(stock = stock, onItemClicked = { vm.openStockDetails(stock.itemId) })
        Divider(startIndent = 8.dp)
    }
}
