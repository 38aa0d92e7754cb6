/*
 * Applies the same spinner adapter pattern to DirectoryItem. Search uses the item's name, identity
 * and the itemsMap key use its id, and the closed non-checkable view shows formattedName. Items
 * are wrapped as DirectoryItemSpinnerItem and bound to rows through the binding's itemData
 * variable. The closed view is inflated separately from the same searchable_spinner_item layout,
 * with the checkbox visible only in checkable mode.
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
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter.SearchableSpinnerItem
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemBinding
import ru.beltarel.agrohistory.obj.DirectoryItem

open class DirectoryItemSpinnerAdapter(
        items: Array<DirectoryItemSpinnerItem>,
        private val nothingSelectedHint: String,
        checkable: Boolean
) : SearchableSpinnerAdapter<DirectoryItem, SearchableSpinnerItemBinding>(items, checkable) {

    class DirectoryItemSpinnerItem(
            data: DirectoryItem,
            checked: Boolean
    ) : SearchableSpinnerItem<DirectoryItem>(data, checked) {
        /**
         * Search matches on name, while the selected view displays formattedName, so the text a
         * user searches and the text they see can differ.
         */
        override fun getSearchableString(): String {
            return data.name
        }

        override fun getGuid(): String {
            return data.id
        }
    }

    /**
     * Keyed directly by data.id, the same value getGuid returns. A repeated id keeps only the last
     * item.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<DirectoryItem>> = items.associateBy { it.data.id }

    companion object {

        /**
         * Both overloads wrap every element as unchecked and produce a non-checkable adapter. They
         * differ only in accepting a Collection or an Array.
         */
        fun createInstance(
                directoryItems: Collection<DirectoryItem>,
                nothingSelectedHint: String
        ): DirectoryItemSpinnerAdapter = DirectoryItemSpinnerAdapter(directoryItems.map {
            DirectoryItemSpinnerItem(it, false)
        }.toTypedArray(), nothingSelectedHint, false)

        fun createInstance(
                directoryItems: Array<DirectoryItem>,
                nothingSelectedHint: String
        ): DirectoryItemSpinnerAdapter = DirectoryItemSpinnerAdapter(directoryItems.map {
            DirectoryItemSpinnerItem(it, false)
        }.toTypedArray(), nothingSelectedHint, false)
    }

    /**
     * The row is inflated from the main activity's context and not attached to parent, so
     * attaching it is left to the caller.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(
            binding: SearchableSpinnerItemBinding,
            item: SearchableSpinnerItem<DirectoryItem>
    ) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox =
            parentView.findViewById(R.id.spinnerItemCheckBox)

    /**
     * The text view receives only the hint and no text, so the hint is what shows.
     */
    override fun getNoSelectionView(): View {
        return View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null).also {
            getCheckbox(it).visibility = if (checkable) View.VISIBLE else View.GONE
            it.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint
        }
    }

    /**
     * Returns the hint view when checkable or when position is -1. Otherwise it hides the checkbox
     * and shows the selected item's formattedName, leaving the text unset if getItem gives null.
     */
    override fun getSelectedView(position: Int): View {
        if (checkable) return getNoSelectionView()
        if (position == -1) return getNoSelectionView()
        return View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null).also { retView ->
            getCheckbox(retView).visibility = View.GONE
            getItem(position)?.also {
                retView.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = it.data.formattedName
            } ?: return@also
        }
    }

    override fun getItemGUID(item: DirectoryItem): String = item.id

}
