/*
 * Stores a new field selection in the view model. The assignment is skipped when the list equals
 * the current one element by element.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple

internal class RecommendationScreenFieldsChanged(private val vm: RecommendationViewModel) : ((List<CropfieldWithStyleSimple>) -> Unit) {
    override fun invoke(fields: List<CropfieldWithStyleSimple>) {
        if (fields != vm.selectedFields) {
            vm.selectedFields = fields
        }
    }

}
