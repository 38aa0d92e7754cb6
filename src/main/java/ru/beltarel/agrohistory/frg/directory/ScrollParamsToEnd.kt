package ru.beltarel.agrohistory.frg.directory

import androidx.compose.foundation.lazy.LazyListState

import kotlin.Pair

import kotlinx.coroutines.delay

// Scrolls to the item right after the params, i.e. the instructions row
internal suspend fun scrollParamsToEnd(
    paramsListState: LazyListState,
    params: List<Pair<Int, Any?>>?
) {
    // Waits a fixed 300 ms before scrolling; being suspended, this does not block the caller.
    delay(300)
    // Five params give index 5, the first row after them; a null or empty list gives 0.
    val scrollIndex = params?.size?.takeIf { it > 0 } ?: 0
    paramsListState.scrollToItem(scrollIndex)
}
