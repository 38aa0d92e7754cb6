/*
 * Builds the lazy list body for the recommendations tab from paged data: one row for each counted
 * item, then a centered progress spinner as a footer. The fragment is passed down so each row can
 * draw itself and open its recommendation on click.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

import ru.beltarel.agrohistory.obj.Recommendation

internal class RecommendationsListScope(
    private val lazyRecommendations: LazyPagingItems<Recommendation>?,
    private val fragment: FitAnListFragment,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // A null paging source leaves the list empty, with no spinner either.
        if (lazyRecommendations != null) {
            // One row builder serves every index in this list build.
            val itemContent = RecommendationItemContent(lazyRecommendations, fragment)
            // The count is itemCount at build time; placeholder slots inside it are left to the
            // row content.
            listScope.items(
                count = lazyRecommendations.itemCount,
                itemContent = { index -> itemContent(this, index) },
            )
            // The spinner footer is appended after the items only while more pages may still
            // remain.
            if (!lazyRecommendations.loadState.append.endOfPaginationReached) listScope.item {
                Box(
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            }
        }
    }
}
