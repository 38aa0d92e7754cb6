/*
 * Spinner listener for one criterion. Spinner position p, for p greater than 0, maps to index p-1
 * in both the criterion's subCriteria and its options.
 */
package ru.beltarel.agrohistory.frg.quality

import android.view.View
import android.widget.AdapterView
import kotlin.jvm.internal.Ref
import ru.beltarel.agrohistory.databinding.OptionCriterionLayoutBinding
import ru.beltarel.agrohistory.obj.QualityCriterion
import ru.beltarel.agrohistory.obj.QualityCriterionValue

class CriterionItemSelectedListener(
    private val criterion: QualityCriterion,
    private val fragment: QualityEvaluationAddFragment,
    private val binding: OptionCriterionLayoutBinding,
    private val criterionValue: Ref.ObjectRef<QualityCriterionValue>
): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Первый элемент списка не является вариантом значения
        if (position == 0) {
            return
            // При выборе другого значения
        } else {
            // Position 3 gives index 2. With 4 subCriteria, 4 > 2 holds and subCriteria[2] is
            // shown. When subCriteria is null its size counts as 0, so nothing is shown.
            if (criterion.subCriteria?.size ?: 0 > (position - 1)) {
                // This call comes before removeAllViews, while the layout still holds the old
                // sub-criterion views.
                fragment.removeSubCriteria(binding.subCriterionLayout)
                binding.subCriterionLayout.removeAllViews()
                val subCriterion = criterion.subCriteria?.get(position - 1)
                if (subCriterion != null) {
                    fragment.addCriterion(subCriterion, binding.subCriterionLayout)
                }
            }
            // Writing through the shared ObjectRef lets the code that created this listener read
            // the chosen option as text.
            criterionValue.element.value = criterion.options?.get(position - 1).toString()
        }
    }
    /**
     * The stored value is left unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
