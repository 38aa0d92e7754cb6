/*
 * Shows a list of Machine objects in a searchable spinner, both as dropdown rows filled through
 * data binding and as the collapsed view of the current choice. The base SearchableSpinnerAdapter
 * is reached through the overridden hooks: createBinding and associateBinding fill each row,
 * getCheckbox finds a row's check box, and getNoSelectionView or getSelectedView build the
 * collapsed view. Items are indexed by machine id in itemsMap, and getItemGUID and each item's
 * getGuid return that same id, so all three must keep using one key.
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
import ru.beltarel.agrohistory.obj.Machine

open class MachineSpinnerAdapter(
    items: Array<MachineSpinnerItem>,
    private val nothingSelectedHint: String,
    checkable: Boolean
): SearchableSpinnerAdapter<Machine, SearchableSpinnerItemBinding>(items, checkable) {
    final override var itemsMap: Map<String, SearchableSpinnerItem<Machine>>

    init {
        // associateBy keeps the last item when two machines share an id, so duplicate ids leave a
        // single entry in the map.
        itemsMap = items.associateBy { item -> item.data.id }
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        // The inflater argument is not used; the row layout is always inflated from
        // AgrohistoryApp.mainActivity.
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(binding: SearchableSpinnerItemBinding, item: SearchableSpinnerItem<Machine>) {
        binding.itemData = item.data
    }

    override fun getItemGUID(item: Machine): String {
        return item.id
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.spinnerItemCheckBox)
    }

    override fun getNoSelectionView(): View {
        val result = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        getCheckbox(result).visibility = if (checkable) View.VISIBLE else View.GONE
        result.findViewById<AppCompatTextView>(R.id.spinnerItemText)
            .hint = nothingSelectedHint
        return result
    }

    override fun getSelectedView(position: Int): View {
        // In checkable mode the collapsed view never shows a single machine's name, only the hint
        // view, even when position points at an item.
        if (checkable) {
            return getNoSelectionView()
        }
        // A position of -1 means nothing is selected, which also falls back to the hint view.
        if (position == -1) {
            return getNoSelectionView()
        }
        val result = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        getCheckbox(result).visibility = View.GONE
        // If getItem returns null or the machine has no formattedName, the elvis returns the view
        // early with an empty label instead of the hint.
        result.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = getItem(position)?.data?.formattedName ?: return result
        return result
    }

    companion object {
        /**
         * Every machine is wrapped as an unchecked item and the adapter is built non-checkable, so
         * getSelectedView shows the chosen machine's name.
         */
        fun createInstance(machines: Collection<Machine>, nothingSelectedHint: String): MachineSpinnerAdapter {
            return MachineSpinnerAdapter(
                machines
                    .map { MachineSpinnerItem(it, false) }
                    .toTypedArray()
                , nothingSelectedHint, false)
        }

        /**
         * Same construction as the Collection overload, for callers holding an array.
         */
        fun createInstance(machines: Array<Machine>, nothingSelectedHint: String): MachineSpinnerAdapter {
            return MachineSpinnerAdapter(
                machines
                    .map { MachineSpinnerItem(it, false) }
                    .toTypedArray()
                , nothingSelectedHint, false)
        }
    }

    class MachineSpinnerItem(data: Machine, checked: Boolean)
        : SearchableSpinnerItem<Machine>(data, checked) {
        /**
         *  Строка по которой возможен поиск
         */
        override fun getSearchableString(): String {
            return data.formattedName.toString()
        }

        /**
         *  GUID объекта
         */
        override fun getGuid(): String { return data.id }

    }


}
