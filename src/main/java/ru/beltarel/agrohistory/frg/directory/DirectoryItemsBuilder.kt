/*
 * Supplies the list content for the non-stock directories: one entry per paged item, each drawn by
 * DirectoryItemRow.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.paging.compose.LazyPagingItems
import ru.beltarel.agrohistory.obj.DirectoryItemFull

private class DirectoryItemsBuilder(private val lazyItems: LazyPagingItems<DirectoryItemFull>?, private val vm: DirectoryListViewModel) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // When lazyItems is null, no entries are added and the list stays empty.
        lazyItems?.let { lazyColumn.items(lazyItems.itemCount, itemContent = DirectoryItemRow(it, vm)) }
    }
}

/**
 * List content of the other directories.
 */
internal fun allItems(lazyItems: LazyPagingItems<DirectoryItemFull>?, vm: DirectoryListViewModel): LazyListScope.() -> Unit =
    DirectoryItemsBuilder(lazyItems, vm)
