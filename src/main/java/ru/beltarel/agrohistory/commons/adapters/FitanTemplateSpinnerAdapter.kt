/*
 * Wraps FitanTemplate objects for the searchable spinner: createInstance turns each template into
 * an unchecked FitanTemplateSpinnerItem and builds a non-checkable adapter, and the constructor
 * indexes the items by template id. The base SearchableSpinnerAdapter drives the rest, calling
 * createBinding and associateBinding for list rows, getCheckbox to reach a row's checkbox, and
 * getSelectedView or getNoSelectionView for the collapsed spinner.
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
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemBinding
import ru.beltarel.agrohistory.obj.FitanTemplate

open class FitanTemplateSpinnerAdapter: SearchableSpinnerAdapter<FitanTemplate, SearchableSpinnerItemBinding> {

    companion object {
        /**
         * Every item starts unchecked and the adapter is built non-checkable, so getSelectedView
         * shows the chosen template's text instead of always returning the no-selection view.
         */
        fun createInstance(templates: Collection<FitanTemplate>): FitanTemplateSpinnerAdapter {
            val items = templates.map { fitanTemplate ->
                FitanTemplateSpinnerItem(fitanTemplate, false)
            }
            return FitanTemplateSpinnerAdapter(items.toTypedArray(), false)
        }

    }

    /**
     * Keyed by template id; if two templates share an id, associateBy keeps the later one, so only
     * that one is reachable through this map.
     */
    final override var itemsMap: Map<String, SearchableSpinnerItem<FitanTemplate>>

    constructor(items: Array<FitanTemplateSpinnerItem>, checkable: Boolean): super(items, checkable) {
        itemsMap = items.associateBy { it.getGuid() }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        // The passed inflater is not used; the row is inflated from AgrohistoryApp.mainActivity
        // instead.
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(
        binding: SearchableSpinnerItemBinding,
        item: SearchableSpinnerItem<FitanTemplate>
    ) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.spinnerItemCheckBox)
    }

    override fun getNoSelectionView(): View {
        val selectedItemLayout = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        getCheckbox(selectedItemLayout).visibility = if (checkable) View.VISIBLE else View.GONE
        // firstItemText is applied only when the base adapter reports a first item; otherwise the
        // text stays as the layout declares it.
        if (hasFirstItem) {
            selectedItemLayout.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = firstItemText
        }

        return selectedItemLayout
    }

    override fun getSelectedView(position: Int): View {
        if (checkable) {
            return getNoSelectionView()
        }
        // With a first item, position 0 means nothing picked; without one, -1 does. Example:
        // hasFirstItem true, position 0 and no filter gives the no-selection view, but position 0
        // while a filter is applied falls through and shows getItem(0).
        val index = if (hasFirstItem) 0 else -1
        if (position == index && !filterApplied()) {
            return getNoSelectionView()
        }

        val selectedItemLayout = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        getCheckbox(selectedItemLayout).visibility = View.GONE
        // A position that getItem cannot resolve yields an empty row with its checkbox hidden.
        val selectedItem = getItem(position) ?: return selectedItemLayout

        selectedItemLayout.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = selectedItem.data.toString()
        return selectedItemLayout
    }

    override fun getItemGUID(item: FitanTemplate): String {
        return item.id
    }


    class FitanTemplateSpinnerItem: SearchableSpinnerItem<FitanTemplate> {

        constructor(data: FitanTemplate, checked: Boolean): super(data, checked)

        override fun getSearchableString(): String = data.toString()
        /**
         * Must agree with getItemGUID and the itemsMap key so lookups by item and by id find the
         * same entry.
         */
        override fun getGuid(): String = data.id

    }

}
