/*
 * Builds the collapsed header for a checkable crop filter spinner: the crops label plus a summary
 * of what is checked. The companion factory wraps each culture as an unchecked item. The
 * no-selection and selected views are drawn by the same method, so the header never depends on
 * position.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.view.View
import android.widget.TextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FilterSpinnerAdapter
import ru.beltarel.agrohistory.obj.CultureWithColor

class CultureFilterSpinnerAdapter(items: Array<CultureSpinnerAdapter.CultureSpinnerItem>)
    : CultureSpinnerAdapter(items, null, true), FilterSpinnerAdapter {

    companion object {
        fun createInstance(cultures: Set<CultureWithColor>): CultureFilterSpinnerAdapter
                = CultureFilterSpinnerAdapter(cultures.map { CultureSpinnerItem(it, false) }.toTypedArray())
    }

    /**
     * While false, the summary reads "all" however many items are checked.
     */
    override var isActive = false

    override fun getNoSelectionView(): View {
        val convertView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.spinner_filter_selected_item, null)
        convertView.findViewById<TextView>(R.id.tvFilterName).text = AgrohistoryApp.getStringRes(R.string.crops)

        val itemsCount = convertView.findViewById<TextView>(R.id.tvFilterItemsCount)
        val checkedItems = getCheckedItems()
        // Example: active with 3 crops checked shows the count string with 3, and with 1 checked
        // shows that crop's formatted name; active with none checked falls through to the count
        // branch with 0.
        if (!isActive) {
            itemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_all)
        } else if (checkedItems.size == 1) {
            itemsCount.text = checkedItems[0].formattedName
        } else {
            itemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_count, checkedItems.size)
        }
        return convertView
    }

    override fun getSelectedView(position: Int): View = getNoSelectionView()
}
