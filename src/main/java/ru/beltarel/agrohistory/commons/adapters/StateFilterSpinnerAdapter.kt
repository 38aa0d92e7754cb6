/*
 * Lets the user pick several integer field states in a searchable spinner, each shown as the label
 * U.valueFromStringArray gives for its number from the gardening_fitan_states array. The adapter
 * is always built checkable, and its collapsed view, from getNoSelectionView and getSelectedView
 * alike, lists the labels of the checked states or shows the hint when none resolve. Each state is
 * keyed by its decimal string in itemsMap, getItemGUID and getGuid, so state 3 is stored and
 * looked up as "3".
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
import ru.beltarel.agrohistory.databinding.CropfieldStateItemBinding
import ru.beltarel.agrohistory.util.U

class StateFilterSpinnerAdapter(
    items: Array<StateSpinnerItem>,
    private val isForFilter: Boolean,
    private val nothingSelectedHint: String
) : SearchableSpinnerAdapter<Int, CropfieldStateItemBinding>(items, true) {
    override var itemsMap: Map<String, SearchableSpinnerItem<Int>>

    init {
        itemsMap = items.associateBy { item -> item.data.toString() }
    }
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): CropfieldStateItemBinding {
        return CropfieldStateItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(binding: CropfieldStateItemBinding, item: SearchableSpinnerItem<Int>) {
        // Rows are bound to the resolved label from searchableString, not to the raw number.
        binding.state = item.searchableString
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.cbStateItem)
    }

    override fun getItemGUID(item: Int): String {
        return item.toString()
    }

    override fun getNoSelectionView(): View {
        val result = View.inflate(AgrohistoryApp.mainActivity, R.layout.cropfield_state_item, null)
        // The collapsed summary never shows a check box.
        getCheckbox(result).visibility = View.GONE
        // Each entry of checkedItems is looked up with a null fallback, and mapNotNull drops
        // entries that yield null.
        val hint = checkedItems
            .mapNotNull {
                U.valueFromStringArray(R.array.gardening_fitan_states, it, null)
            }
        // With no labels the caller's hint is shown; otherwise joinToString uses its default ", "
        // separator, so labels A and B read "A, B".
        if (hint.isEmpty())
            result.findViewById<AppCompatTextView>(R.id.stateName).hint = nothingSelectedHint
        else
            result.findViewById<AppCompatTextView>(R.id.stateName).text = hint.joinToString()
        return result
    }

    override fun getSelectedView(position: Int): View {
        // Position is ignored; the collapsed view is always the summary of checked states.
        return getNoSelectionView()
    }

    class StateSpinnerItem(data: Int, checked: Boolean) : SearchableSpinnerItem<Int>(data, checked) {
        /**
         *  Строка по которой возможен поиск
         */
        override fun getSearchableString(): String {
            // Passes "?" as the fallback, unlike the null used for the summary in
            // getNoSelectionView.
            return U.valueFromStringArray(R.array.gardening_fitan_states, data, "?")
        }

        /**
         *  GUID объекта
         */
        override fun getGuid(): String {
            return data.toString()
        }

    }

    companion object {
        /**
         * A Set gives no duplicate keys; every state starts unchecked, and the hint defaults to an
         * empty string.
         */
        fun createInstance(states: Set<Int>, isForFilter: Boolean = true, nothingSelectedHint: String = ""): StateFilterSpinnerAdapter {
            return StateFilterSpinnerAdapter(
                states
                    .map { StateSpinnerItem(it, false) }
                    .toTypedArray()
                , isForFilter, nothingSelectedHint)
        }
    }

}
