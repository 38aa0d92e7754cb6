/*
 * Second step of the culture, variety and seed chain: picking a variety reloads the seed spinner
 * with seeds for the current user's client and that variety, shows the variety text in the card,
 * and reselects the field's stored seed when it is present.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.ResourceSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.VarietySpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Cropfield

internal class VarietySelectedListener(
    private val spnVariety: SearchableSpinner,
    private val spnSeed: SearchableSpinner,
    private val fragment: CropfieldCardFragment,
) : OnItemSelectedListener {
    override fun onItemSelected(view: View?, position: Int, id: Long) {
        // An item that is not a variety item falls back to an empty variety guid for the seed
        // query.
        val seeds = AppDb.getInstance().DAO().loadSeeds(AgrohistoryApp.currentUser.clientId, (spnVariety.adapter.getItem(position) as? VarietySpinnerAdapter.VarietySpinnerItem)?.guid ?: "")
        spnSeed.adapter = ResourceSpinnerAdapter.createInstance(seeds)
        fragment.binding.cropfieldInfo.layoutCropVariety.tvValueLayoutValue.text = (spnVariety.adapter.getItem(position) as? VarietySpinnerAdapter.VarietySpinnerItem)?.searchableString ?: AgrohistoryApp.getStringRes(R.string.not_specified_male)

        // fieldObj must be a Cropfield here or the cast throws; -1 is passed when the stored
        // seedId is missing from the new list.
        val seed = seeds.find { it.id == (fragment.fieldObj as Cropfield).seedId }
        if (seed == null) {
            spnSeed.setSelectedItem(-1)
        } else {
            spnSeed.setSelectedItem(seeds.indexOf(seed))
        }
    }

    override fun onNothingSelected() {}
}
