/*
 * Handles a tap on the crop pile's inspections row by replacing the current fragment through
 * MainActivity, so the cast throws unless the hosting activity is a MainActivity.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.runtime.State
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Fitoanalyze

internal class CropPileFragmentFitansRowClick(
    private val fragment: CropPileFragment,
    private val inspections: State<List<Fitoanalyze>?>,
    private val cropPile: State<CropPile?>
): () -> Unit {

    override fun invoke() {
        // Exactly one inspection opens that inspection directly in FitAnAddFragment with the
        // pile's field featureId. A null, empty or longer list falls through to FitAnListFragment
        // for the whole pile.
        if (inspections.value?.size == 1) {
            val inspection = inspections.value!![0]
            val featureId = cropPile.value?.cropField?.featureId
            val inspectionAddFragment = FitAnAddFragment.newInstance(1, inspection, null, featureId, true, false, cropPile.value)
            (fragment.activity as MainActivity).setCurrentFragment(inspectionAddFragment, true, null)
        }
        else {
            val inspectionListFragment = FitAnListFragment.newInstance(null, false, cropPile.value)
            (fragment.activity as MainActivity).setCurrentFragment(inspectionListFragment, true, null)
        }
    }

}
