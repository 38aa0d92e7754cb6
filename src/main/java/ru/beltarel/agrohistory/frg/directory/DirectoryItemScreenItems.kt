package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import ru.beltarel.agrohistory.obj.DirectoryItemFull

/**
 * The rows of a directory item card: param rows first, then at most one instructions row, which
 * lands at index list.size, where scrollParamsToEnd scrolls to.
 */
internal fun LazyListScope.directoryItemScreenItems(
    list: List<Pair<Int, Any?>>?,
    item: State<DirectoryItemFull?>,
    fragment: DirectoryItemFragment,
    listState: LazyListState
) {
    items(count = list?.size ?: 0) { index ->
        list?.get(index)?.let { fragment.ParamRow(it) }
    }
    item.value?.let { full ->
        if (!full.itemInstructions.isNullOrEmpty())
            this.item {
                fragment.InstructionRow(full, DirectoryItemScrollLaunch(fragment, listState, list))
            }
    }
}
