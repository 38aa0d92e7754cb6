/*
 * When a culture is picked, reloads the variety spinner with that culture's varieties, shows the
 * culture name in the card, and reselects the field's stored variety if it is in the new list.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.commons.adapters.CultureSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.VarietySpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Cropfield

internal class CultureSelectedListener(
    private val spnCulture: SearchableSpinner,
    private val spnVariety: SearchableSpinner,
    private val fragment: CropfieldCardFragment,
) : OnItemSelectedListener {
    override fun onItemSelected(view: View?, position: Int, id: Long) {
        // The variety list depends on the chosen item's guid; an item that is not a culture item
        // falls back to an empty guid.
        val varieties = AppDb.getInstance().DAO().loadVarieties((spnCulture.adapter.getItem(position) as? CultureSpinnerAdapter.CultureSpinnerItem)?.guid ?: "")
        spnVariety.adapter = VarietySpinnerAdapter.createInstance(varieties)
        fragment.binding.cropfieldInfo.layoutCropCulture.tvValueLayoutValue.text = (spnCulture.adapter.getItem(position) as? CultureSpinnerAdapter.CultureSpinnerItem)?.formattedName

        // Matches by the field's stored varietyId; fieldObj must be a Cropfield here or the cast
        // throws, and -1 is passed when no match is found.
        val variety = varieties.find { it.id == (fragment.fieldObj as Cropfield).varietyId }
        if (variety == null) {
            spnVariety.setSelectedItem(-1)
        } else {
            spnVariety.setSelectedItem(varieties.indexOf(variety))
        }
    }

    override fun onNothingSelected() {}
}
