/*
 * Suspending save step for the fragment. It computes the evaluation result and normalizes
 * criterion values, then upserts the evaluation and stores its images.
 */
package ru.beltarel.agrohistory.frg.quality

import android.util.Log
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageUtil

internal suspend fun QualityEvaluationAddFragment.saveQualityEvaluationData(): Int? {
    // The result is calculated before the upsert, so the stored record includes it. This happens
    // only when agroper is set.
    agroper?.let { vm.qualityEvaluation?.calculateEvaluationResult(it) }

    // A criterion value whose id has no entry in the map is left as it is.
    vm.qualityEvaluation?.criteriaValues?.forEach { value ->
        vm.qualityEvaluation?.agroper?.qualityEvaluationCriteriaMap?.get(value.criterionId)
            ?.valueToInvariantLocale(value)
    }

    // Returns null when there is no evaluation. Otherwise it returns the Int from Log.i, not the
    // id.
    return vm.qualityEvaluation?.let { qualityEvaluation ->
        AppDb.getInstance().DAO().upsertQualityEvaluation(qualityEvaluation)
        // Images are saved after the upsert and keyed by the evaluation's id.
        if (qualityEvaluation.images.isNotEmpty()) {
            ImageUtil.saveImagesListToDB(
                qualityEvaluation.id,
                qualityEvaluation.images,
                "tmp",
                "qe",
            )
        }
        Log.i(QualityEvaluationAddFragment.TAG, "Quality evaluation saved. ID: ${qualityEvaluation.id}")
    }
}
