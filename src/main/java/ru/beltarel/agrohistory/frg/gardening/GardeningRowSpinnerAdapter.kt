/*
 * Lets a searchable spinner offer gardening rows for choice, showing each row by its number and
 * keying rows by id. Rows are wrapped as unchecked GardeningRowSpinnerItem objects. Each item's
 * number is both its search text and its label, and its id is its guid. The adapter fills the base
 * class's hooks: it binds row items into searchable_spinner_item, finds the checkbox, draws a
 * hint-only view when nothing is chosen, and draws the chosen row's number otherwise.
 */
package ru.beltarel.agrohistory.frg.gardening

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatTextView
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemBinding
import ru.beltarel.agrohistory.obj.GardeningRow

open class GardeningRowSpinnerAdapter(items: Array<GardeningRowSpinnerItem>, private val nothingSelectedHint: String, checkable: Boolean):
    SearchableSpinnerAdapter<GardeningRow, SearchableSpinnerItemBinding>(items, checkable) {

    companion object {
        /**
         * Both overloads wrap every row as an unchecked item and build a non-checkable adapter, so
         * the collapsed spinner shows one row number. They differ only in taking a Collection or
         * an Array.
         */
        fun createInstance(gardeningRows: Collection<GardeningRow>, nothingSelectedHint: String): GardeningRowSpinnerAdapter {

            return GardeningRowSpinnerAdapter(
                gardeningRows.map { i ->
                    GardeningRowSpinnerItem(i, false)
                }.toTypedArray(), nothingSelectedHint, false)
        }
        fun createInstance(gardeningRows: Array<GardeningRow>, nothingSelectedHint: String): GardeningRowSpinnerAdapter {

            return GardeningRowSpinnerAdapter(
                gardeningRows.map { i ->
                    GardeningRowSpinnerItem(i, false)
                }.toTypedArray(), nothingSelectedHint, false)
        }
    }

    /**
     * Keyed by row id through associateBy; if two rows share an id, the later one replaces the
     * earlier in the map.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<GardeningRow>> = items.associateBy({ it.data.id }, { it })

    /**
     * The inflater argument is ignored and the row is inflated from the main activity's context,
     * so that activity must exist whenever rows are built.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.getMainActivity()), parent, false)

    override fun associateBinding(
        binding: SearchableSpinnerItemBinding,
        item: SearchableSpinnerItem<GardeningRow>
    ) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox = parentView.findViewById(R.id.spinnerItemCheckBox)

    /**
     * The text stays empty and only the hint is set, so nothingSelectedHint shows as hint text.
     * The checkbox is visible only when the adapter is checkable.
     */
    override fun getNoSelectionView(): View {
        val viewInflated = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_item, null)
        getCheckbox(viewInflated).visibility = if(checkable) View.VISIBLE else View.GONE
        val text = viewInflated.findViewById<AppCompatTextView>(R.id.spinnerItemText)
        text.hint = nothingSelectedHint
        return viewInflated
    }

    /**
     * In checkable mode several rows may be chosen, so the collapsed view is always the hint view
     * rather than one row. Position -1 likewise means nothing is chosen.
     */
    override fun getSelectedView(position: Int): View {
        if (this.checkable) {
            return getNoSelectionView()
        }
        else if (position == -1) {
            return getNoSelectionView()
        }
        else {
            val viewInflated = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_item, null)
            getCheckbox(viewInflated).visibility = View.GONE
            // A position with no item returns the bare row with empty text instead of failing.
            val item = getItem(position) ?: return viewInflated
            val text = viewInflated.findViewById<AppCompatTextView>(R.id.spinnerItemText)
            text.text = item.data.number
            return viewInflated
        }
    }

    override fun getItemGUID(item: GardeningRow): String = item.id

    /**
     * Search filtering and toString both use the row number, while the guid is the row id, so it
     * agrees with itemsMap keys and getItemGUID.
     */
    class GardeningRowSpinnerItem(data: GardeningRow, checked: Boolean): SearchableSpinnerItem<GardeningRow>(data, checked) {
        override fun getSearchableString(): String = this.data.number
        override fun toString(): String {
            return this.data.number
        }

        override fun getGuid(): String = this.data.id
    }
}
