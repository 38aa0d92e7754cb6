/*
 * Click callback that flips a Compose boolean state, so each call switches between expanded and
 * collapsed.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.compose.runtime.MutableState

internal class RecommendationExpandToggle(
    private val isExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isExpanded.value = !isExpanded.value
    }
}
