/*
 * Composable wrapper that draws the fragment's recommendations tab by calling RecommendationsTab
 * on it.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.runtime.Composable

internal class RecommendationsTabContent(
    private val fragment: FitAnListFragment,
) {
    @Composable
    operator fun invoke() {
        fragment.RecommendationsTab()
    }
}
