/*
 * Checkable filter over default spinner items whose collapsed header shows filterName and a
 * summary of the checked items. filterName is also passed to the base adapter as its hint. The
 * selected view reuses the header, so position never changes what is drawn.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.view.View
import android.widget.TextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter

class DefaultFilterSpinnerAdapter (
    items: Array<DefaultSpinnerAdapter.DefaultSpinnerItem>,
    val filterName: String
) : DefaultSpinnerAdapter(items, filterName, true) {

    override fun getNoSelectionView(): View {
        val convertView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.spinner_filter_selected_item, null)
        convertView.findViewById<TextView>(R.id.tvFilterName).text = filterName

        val itemsCount = convertView.findViewById<TextView>(R.id.tvFilterItemsCount)
        val checkedItems = getCheckedItems()
        // ничего не отмечено или отмечено всё — фильтр показывается как «все»
        if (checkedItems.size == items.size || checkedItems.isEmpty()) {
            itemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_all)
        } else if (checkedItems.size == 1) {
            // A single checked item is shown by its searchable string.
            itemsCount.text = checkedItems[0].getSearchableString()
        } else {
            itemsCount.text = AgrohistoryApp.getStringRes(R.string.filter_count, checkedItems.size)
        }
        return convertView
    }

    override fun getSelectedView(position: Int): View = getNoSelectionView()

    companion object {
        // Each searchable item is wrapped unchecked, so the filter starts showing "all".
        fun createInstance(items: Set<SearchableSpinnerAdapter.SearchableItem>, filterName: String): DefaultFilterSpinnerAdapter
            = DefaultFilterSpinnerAdapter(items.map { DefaultSpinnerAdapter.DefaultSpinnerItem(it, false) }.toTypedArray(), filterName)
    }
}
