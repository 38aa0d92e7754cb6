/*
 * Shows the chosen seed's searchable text in the card's seeds row when the seed spinner selection
 * changes, or a not-specified label if the item is not a resource item.
 */
package ru.beltarel.agrohistory.frg.cropfield

import android.view.View
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.ResourceSpinnerAdapter

internal class SeedSelectedListener(private val fragment: CropfieldCardFragment, private val spnSeed: SearchableSpinner) : OnItemSelectedListener {
    override fun onItemSelected(view: View?, position: Int, id: Long) {
        fragment.binding.cropfieldInfo.layoutSeeds.tvValueLayoutValue.text = (spnSeed.adapter.getItem(position) as? ResourceSpinnerAdapter.ResourceSpinnerItem)?.searchableString ?: AgrohistoryApp.getStringRes(R.string.not_specified_male)
    }

    /**
     * Clearing the selection leaves the shown seed text unchanged.
     */
    override fun onNothingSelected() {}
}
