package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.FitanLite

internal class RecommendationScreenItemsSelected(private val vm: RecommendationViewModel)
    : (List<FitanLite>) -> Unit {
    /**
     * Stores the chosen inspections, sets their common culture (an empty string when there is
     * none) and loads a crop field for each distinct feature.
     */
    override fun invoke(fitans: List<FitanLite>) {
        vm.inspections = fitans
        vm.setCulture(vm.findCommonCulture(fitans) ?: "")
        // Features 1, 1 and null give one lookup. The null entry and any feature without a stored
        // field are dropped. Lookups run synchronously on the calling thread.
        val distinct =
            fitans.distinctBy { it.featureId }
        vm.selectedFields = distinct.mapNotNull<FitanLite, CropfieldWithStyleSimple> {
            it.featureId?.let { fid -> AppDb.getInstance().DAO().loadCropfieldWithStyleSimpleByFeatureId(fid) }
        }
    }
}
