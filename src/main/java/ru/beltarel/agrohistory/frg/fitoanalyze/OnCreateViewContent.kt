/*
 * Composable callable that renders RecommendationScreen on the RecommendationFragment passed in.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.runtime.Composable

internal class OnCreateViewContent(
    private val fragment: RecommendationFragment
) {
    @Composable
    operator fun invoke() {
        fragment.RecommendationScreen()
    }
}
