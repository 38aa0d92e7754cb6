/*
 * Callback given to InstructionRow that starts a coroutine in the fragment view's lifecycle scope.
 * The coroutine waits 300 ms and then scrolls the list so the row at index params.size, the
 * instructions row, comes into view.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyListState
import androidx.lifecycle.lifecycleScope

import kotlin.Pair

import kotlinx.coroutines.launch

internal class DirectoryItemScrollLaunch(
    private val fragment: DirectoryItemFragment,
    private val paramsListState: LazyListState,
    private val params: List<Pair<Int, Any?>>?
) : () -> Unit {
    override fun invoke() {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            scrollParamsToEnd(paramsListState, params)
        }
    }
}
