/*
 * Callback that saves the quality evaluation after a true result.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.lifecycle.Lifecycle

internal class SaveOnStartedCallback(
    private val fragment: QualityEvaluationAddFragment,
) : (Boolean) -> Unit {

    override fun invoke(result: Boolean) {
        if (!result) return
        // The save is skipped when the fragment is below STARTED, for example when it is stopped
        // or destroyed.
        if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            fragment.saveQualityEvaluation()
        }
    }
}
