/*
 * Turns the layer spinner into a checkable filter whose collapsed view is a summary, not the
 * selected row. It reuses LayerSpinnerAdapter with an empty hint, checking on, editing off and no
 * delete callback, and replaces both collapsed views with a layers label plus a count line chosen
 * from isActive and the checked items.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.view.View
import android.widget.TextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FilterSpinnerAdapter
import ru.beltarel.agrohistory.obj.Layer

class LayerFilterSpinnerAdapter(items: Array<LayerSpinnerAdapter.LayerSpinnerItem>): LayerSpinnerAdapter(items, "", true, false, null), FilterSpinnerAdapter {

    companion object {
        /**
         * Each layer becomes an unchecked item, so the filter starts with nothing checked.
         */
        fun createInstance(cultures: Set<Layer>): LayerFilterSpinnerAdapter {
            val items = cultures.map { layer ->
                LayerSpinnerItem(layer, false)
            }
            return LayerFilterSpinnerAdapter(items.toTypedArray())
        }
    }

    override fun getNoSelectionView(): View {
        val selectedItemLayout = View.inflate(AgrohistoryApp.mainActivity, R.layout.spinner_filter_selected_item, null)
        val tvFilterName = selectedItemLayout.findViewById<TextView>(R.id.tvFilterName)
        tvFilterName.text = AgrohistoryApp.getStringRes(R.string.layers)
        val tvFilterItemsCount = selectedItemLayout.findViewById<TextView>(R.id.tvFilterItemsCount)
        val checkedItems = getCheckedItems()
        // Example: inactive shows the "all" text whatever is checked; active with one checked
        // layer shows its name; active with three shows the count string formatted with 3, and
        // active with none formats it with 0.
        if (!isActive) {
            tvFilterItemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_all)
        } else if (checkedItems.size == 1) {
            tvFilterItemsCount.text = checkedItems[0].layerName
        } else {
            tvFilterItemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_count, checkedItems.size)
        }

        return selectedItemLayout
    }

    override fun getSelectedView(position: Int): View {
        // The position is ignored, so the summary stands in for whatever row is selected.
        return getNoSelectionView()
    }

    /**
     * Set only from outside, never derived from the checked items.
     */
    override var isActive: Boolean = false
}
