/*
 * Predicate that keeps the criterion values belonging to the view currently held in the ref.
 */
package ru.beltarel.agrohistory.frg.quality

import android.view.View
import kotlin.jvm.internal.Ref
import ru.beltarel.agrohistory.obj.QualityCriterionValue

internal class SubCriterionMatcher(
    private val subCriterionView: Ref.ObjectRef<View>,
) : (QualityCriterionValue) -> Boolean {

    override fun invoke(criterionValue: QualityCriterionValue): Boolean {
        // The ref is read on each call. A tag that is null or not a String makes the cast throw.
        return criterionValue.criterionId == subCriterionView.element.tag as String
    }
}
