/*
 * Builds the multi-select variety filter shown in the gardening screen. It is the checkable
 * variety adapter with its closed view replaced by a filter label and a summary of the current
 * selection. `createInstance` drops null varieties and starts every entry unchecked, so a fresh
 * filter summary reads as "all".
 */
package ru.beltarel.agrohistory.frg.gardening

import android.view.View
import android.widget.TextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.GardeningVarietyWithColor

class GardeningVarietyFilterSpinnerAdapter(
    items: Array<GardeningVarietySpinnerAdapter.GardeningVarietySpinnerItem>
) : GardeningVarietySpinnerAdapter(items, true) {

    override fun getNoSelectionView(): View {
        val view = View.inflate(AgrohistoryApp.mainActivity, R.layout.spinner_filter_selected_item, null)
        val tvFilterName = view.findViewById<TextView>(R.id.tvFilterName)
        tvFilterName.text = AgrohistoryApp.getStringRes(R.string.varieties_filter)
        val tvItemsCount = view.findViewById<TextView>(R.id.tvFilterItemsCount)
        val checkedItems = checkedItems
        // No checked entries and all checked entries both show the "all" text, e.g. 0 of 5 or 5 of
        // 5. One checked entry shows its name, and 2 of 5 shows the count string filled with 2.
        if (checkedItems.size == items.size || checkedItems.isEmpty()) {
            tvItemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_all)
        } else if (checkedItems.size == 1) {
            tvItemsCount.text = checkedItems[0].name
        } else {
            tvItemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_count, checkedItems.size)
        }
        return view
    }

    /**
     * The position is ignored because several entries can be checked, so the closed spinner always
     * shows the summary.
     */
    override fun getSelectedView(position: Int): View = getNoSelectionView()

    companion object {
        fun createInstance(gardeningVarieties: Set<GardeningVarietyWithColor?>): GardeningVarietyFilterSpinnerAdapter {
            val list = gardeningVarieties.filterNotNull().map { item ->
                GardeningVarietySpinnerAdapter.GardeningVarietySpinnerItem(item, false)
            }
            return GardeningVarietyFilterSpinnerAdapter(list.toTypedArray())
        }
    }
}
