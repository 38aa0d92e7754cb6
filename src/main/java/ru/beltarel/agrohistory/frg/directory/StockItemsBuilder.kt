/*
 * Supplies the list content for the stocks directory. It adds one entry per paged item count, and
 * each entry is rendered by StockItemContent with the view model and fragment.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.compose.LazyPagingItems
import ru.beltarel.agrohistory.obj.DirectoryItemFull

/**
 * This builder takes non-null items only, because stocksItems deals with the null case before it
 * constructs the builder.
 */
private class StockItemsBuilder(private val lazyItems: LazyPagingItems<DirectoryItemFull>, private val vm: DirectoryListViewModel, private val fragment: DirectoryListFragment) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(lazyItems.itemCount, itemContent = StockItemContent(lazyItems, vm, fragment))
    }
}

/**
 * List content of the stocks directory; none while the items are not there.
 */
internal fun stocksItems(lazyItems: LazyPagingItems<DirectoryItemFull>?, vm: DirectoryListViewModel, fragment: DirectoryListFragment): LazyListScope.() -> Unit =
    lazyItems?.let { StockItemsBuilder(it, vm, fragment) } ?: {}
