/*
 * Adapts Tool objects to a searchable spinner: each dropdown row is a data-bound item layout, and
 * the collapsed spinner shows either a hint view or the chosen tool's formatted name. Items are
 * keyed by tool id in itemsMap. The nested item type gives the base adapter the search text and
 * the id for each tool. The factory methods wrap every tool as unchecked and build a non-checkable
 * adapter.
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
import ru.beltarel.agrohistory.obj.Tool

open class ToolSpinnerAdapter(items: Array<ToolSpinnerItem>, private val nothingSelectedHint: String, checkable: Boolean)
    : SearchableSpinnerAdapter<Tool, SearchableSpinnerItemBinding>(items, checkable) {

    /**
     * associateBy keeps the last item for a repeated id, so the map can hold fewer entries than
     * the array.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<Tool>> = items.associateBy { it.data.id }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        // The passed inflater is ignored; the main activity's context is used, and attachToRoot is
        // false, so the parent only supplies layout params.
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(binding: SearchableSpinnerItemBinding, item: SearchableSpinnerItem<Tool>) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.spinnerItemCheckBox)
    }

    override fun getNoSelectionView(): View {
        val v = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)

        // The checkbox appears in the collapsed view only in checkable mode.
        getCheckbox(v).visibility = if (checkable) View.VISIBLE else View.GONE

        // Only the hint is set, and the text stays empty, so the hint is what shows.
        v.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint

        return v
    }

    override fun getSelectedView(position: Int): View {
        // In checkable mode the collapsed view is the hint view for every position; -1 also means
        // nothing is selected.
        if (checkable) return getNoSelectionView()
        if (position == -1) return getNoSelectionView()

        val v = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)

        getCheckbox(v).visibility = View.GONE

        // When getItem yields null, the view is returned with neither text nor hint.
        val item = getItem(position) ?: return v

        v.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = item.data.formattedName

        return v
    }

    class ToolSpinnerItem(data: Tool, checked: Boolean) : SearchableSpinnerAdapter.SearchableSpinnerItem<Tool>(data, checked) {
        /**
         * Search matches against the same formatted name that the collapsed view displays.
         */
        override fun getSearchableString(): String =
            data.formattedName.toString()

        override fun getGuid(): String =
            data.id
    }

    /**
     * This is the same id used as the itemsMap key and returned by getGuid.
     */
    override fun getItemGUID(item: Tool) = item.id

    companion object {
        /**
         * Both overloads build the same unchecked, non-checkable adapter; this one takes any
         * collection and the next takes an array.
         */
        fun createInstance(tools: Collection<Tool>, nothingSelectedHint: String): ToolSpinnerAdapter {
            return ToolSpinnerAdapter(tools.map { ToolSpinnerItem(it, false) }.toTypedArray(),
                    nothingSelectedHint, false)
        }

        fun createInstance(tools: Array<Tool>, nothingSelectedHint: String): ToolSpinnerAdapter {
            return ToolSpinnerAdapter(tools.map { ToolSpinnerItem(it, false) }.toTypedArray(),
                    nothingSelectedHint, false)
        }
    }
}
