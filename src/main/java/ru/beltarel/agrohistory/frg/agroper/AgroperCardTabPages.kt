/*
 * Picks the composable screen for a pager page index. Page 0 shows the info screen bound to the
 * view model. Pages 1 and 2 show the plan and fact lists, which share one sub-operation click
 * handler. Any other index renders nothing.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import ru.beltarel.agrohistory.obj.SubOperation

internal class AgroperCardTabPages(private val pagerState: PagerState, private val fragment: AgroperCardFragment, private val vm: AgroperCardFragment.AgroperCardFragmentViewModel, private val onSuboperationClicked: (SubOperation) -> Unit) {
  @Composable
  operator fun invoke(page: Int) {
    when (page) {
      0 -> {
        this.fragment.InfoScreen(this.vm)
      }
      1 -> {
        this.fragment.PlanListScreen(this@AgroperCardTabPages.onSuboperationClicked)
      }
      2 -> {
        this.fragment.FactListScreen(this@AgroperCardTabPages.onSuboperationClicked)
      }
      else -> {
      }
    }
  }
}
