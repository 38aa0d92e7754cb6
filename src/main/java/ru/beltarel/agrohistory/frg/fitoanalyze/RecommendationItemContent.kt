/*
 * Draws one row of the paged recommendations list: the fragment's list item, wired to open that
 * recommendation, followed by an indented divider.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.paging.compose.LazyPagingItems

import ru.beltarel.agrohistory.obj.Recommendation

internal class RecommendationItemContent(
    private val lazyRecommendations: LazyPagingItems<Recommendation>,
    private val fragment: FitAnListFragment,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, recommendationIndex: Int) {
        // Reading LazyPagingItems by index can return null for a placeholder that is not loaded
        // yet, and it also tells paging which item is in view.
        val recommendation = lazyRecommendations[recommendationIndex]
        // A null item draws nothing, not even the divider.
        if (recommendation != null) {
            fragment.RecommendationListItem(
                recommendation,
                RecommendationOpen(fragment),
            )
            Divider(startIndent = 16.dp)
        }
    }
}
