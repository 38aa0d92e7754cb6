/*
 * Adapts generic SearchableItem values to the searchable spinner by handing search text and
 * identity to each item's own getSearchableString and getGuid. Items are wrapped in
 * DefaultSpinnerItem and indexed by guid in itemsMap. List rows are data-bound to the shared
 * searchable_spinner_item layout, while the closed-spinner view is inflated separately from the
 * same layout. In checkable mode the closed view is always the hint view; otherwise it shows the
 * selected item's toString text.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatTextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableItem
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableSpinnerItem
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemBinding

open class DefaultSpinnerAdapter(
        items: Array<DefaultSpinnerItem>,
        private val nothingSelectedHint: String,
        checkable: Boolean
) : SearchableSpinnerAdapter<SearchableItem, SearchableSpinnerItemBinding>(items, checkable) {

    class DefaultSpinnerItem(
            data: SearchableItem,
            checked: Boolean
    ) : SearchableSpinnerItem<SearchableItem>(data, checked) {
        override fun getSearchableString(): String {
            return data.getSearchableString()
        }

        override fun getGuid(): String {
            return data.getGuid()
        }
    }

    /**
     * associateBy keys each item by its guid, so a repeated guid keeps only the later item. For
     * guids "a", "b", "a" the map holds two entries.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<SearchableItem>> = items.associateBy { it.guid }

    companion object {

        /**
         * Wraps every item as unchecked and builds a non-checkable adapter.
         */
        fun createInstance(
                items: Collection<SearchableItem>,
                nothingSelectedHint: String
        ): DefaultSpinnerAdapter = DefaultSpinnerAdapter(items.map {
            DefaultSpinnerItem(it, false)
        }.toTypedArray(), nothingSelectedHint, false)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(binding: SearchableSpinnerItemBinding, item: SearchableSpinnerItem<SearchableItem>) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox =
            parentView.findViewById(R.id.spinnerItemCheckBox)

    /**
     * Inflated fresh on each call. The checkbox is shown only in checkable mode, and the text view
     * gets the hint but no text, so the hint is what appears.
     */
    override fun getNoSelectionView(): View {
        return View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null).also {
            getCheckbox(it).visibility = if (checkable) View.VISIBLE else View.GONE
            it.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint

        }
    }

    /**
     * Checkable mode ignores the position entirely, and position -1 means no selection; both yield
     * the hint view. If getItem returns null, the inflated view comes back with neither text nor
     * hint.
     */
    override fun getSelectedView(position: Int): View {
        if (checkable) return getNoSelectionView()
        if (position == -1) return getNoSelectionView()
        return View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null).also { retView ->
            getCheckbox(retView).visibility = View.GONE
            getItem(position)?.also {
                retView.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = it.data.toString()
            } ?: return@also
        }
    }

    override fun getItemGUID(item: SearchableItem): String = item.getGuid()

}
