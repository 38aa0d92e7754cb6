/*
 * Draws one tab per title and keeps the tabs in step with a shared pager state. The selected tab
 * and its bold weight follow the pager's current page. Tapping a tab launches an animated scroll
 * to that page in the given coroutine scope.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.Tab
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.beltarel.agrohistory.R

internal class AgroperCardTabs(private val titles: Array<String>, private val pagerState: PagerState, private val scope: CoroutineScope) {
  @Composable
  operator fun invoke() {
    // Each title's position is also the page it opens, so the titles must follow the same order as
    // the pager's pages.
    for ((idx, title) in this.titles.withIndex()) {
      Tab(selected = this.pagerState.currentPage == idx, onClick = {
        // Scroll the pager to the tapped tab
        this@AgroperCardTabs.scope.launch {
          this@AgroperCardTabs.pagerState.animateScrollToPage(idx)
        }
      }, text = {
        Text(
          text = title,
          color = colorResource(R.color.textColorDark),
          fontWeight = if (this@AgroperCardTabs.pagerState.currentPage == idx) FontWeight.Bold else FontWeight.SemiBold,
          maxLines = 1
        )
      })
    }
  }
}
