/*
 * Builds the directory item's lazy column: one row for each params entry, then at most one
 * instructions row when the loaded item has non-empty instructions. The order matters because it
 * puts the instructions row at index params.size, which is the index scrollParamsToEnd scrolls to.
 * With 4 params that row is at index 4, and with null or empty params it is at 0.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance

import kotlin.Pair

import ru.beltarel.agrohistory.obj.DirectoryItemFull

internal class DirectoryItemLazyListContent(
    private val params: List<Pair<Int, Any>>?,
    private val dirItem: State<DirectoryItemFull?>,
    private val fragment: DirectoryItemFragment,
    private val paramsListState: LazyListState
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.items(
            count = params?.size ?: 0,
            itemContent = composableLambdaInstance(
                187461014,
                true,
                DirectoryItemParamItemContent(params, fragment)
            )
        )
        // While dirItem holds null, no instructions row is added, whatever params contains.
        dirItem.value?.let { full ->
            if (!full.itemInstructions.isNullOrEmpty())
                lazyColumn.item(
                    content = composableLambdaInstance(
                        1107462674,
                        true,
                        DirectoryItemInstructionsContent(fragment, full, paramsListState, params)
                    )
                )
        }
    }
}
