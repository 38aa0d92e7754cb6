/*
 * Binds `GardeningVarietyWithColor` values into `culture_spinner_item` rows for the searchable
 * spinner base class. Entries are keyed and identified by variety id and searched by name. The
 * closed spinner shows a "variety" hint when nothing is picked or when the adapter is checkable.
 * Otherwise it shows the picked variety's color swatch and name.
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
import ru.beltarel.agrohistory.databinding.CultureSpinnerItemBinding
import ru.beltarel.agrohistory.obj.GardeningVarietyWithColor

open class GardeningVarietySpinnerAdapter(
    items: Array<GardeningVarietySpinnerItem>,
    checkable: Boolean
) : SearchableSpinnerAdapter<GardeningVarietyWithColor, CultureSpinnerItemBinding>(items, checkable) {

    // Items keyed by variety id
    override var itemsMap: Map<String, SearchableSpinnerAdapter.SearchableSpinnerItem<GardeningVarietyWithColor>> =
        items.associateBy { it.data.id }

    companion object {
        /**
         * Builds a single-choice, non-checkable adapter with every entry unchecked.
         */
        fun createInstance(varieties: Collection<GardeningVarietyWithColor>) =
            GardeningVarietySpinnerAdapter(varieties.map { item -> GardeningVarietySpinnerItem(item, false) }.toTypedArray(), false)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): CultureSpinnerItemBinding =
        CultureSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)

    override fun associateBinding(
        binding: CultureSpinnerItemBinding,
        item: SearchableSpinnerAdapter.SearchableSpinnerItem<GardeningVarietyWithColor>
    ) {
        binding.gardeningVariety = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox =
        parentView.findViewById<CheckBox>(R.id.cbCultureItem)

    override fun getNoSelectionView(): View {
        val view = View.inflate(AgrohistoryApp.mainActivity, R.layout.culture_spinner_item, null)
        // The color swatch is hidden because no variety is represented here, and the checkbox
        // appears only in checkable mode.
        getCheckbox(view).visibility = if (checkable) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.cultureColor).visibility = View.GONE
        view.findViewById<AppCompatTextView>(R.id.cultureName).setHint(R.string.variety)
        return view
    }

    override fun getSelectedView(position: Int): View {
        // In checkable mode the closed view never shows one item, because the selection can hold
        // several varieties.
        if (checkable)
            return getNoSelectionView()
        if (position == -1)
            return getNoSelectionView()

        val view = View.inflate(AgrohistoryApp.mainActivity, R.layout.culture_spinner_item, null)
        // `checkable` is always false at this point because of the early return, so the checkbox
        // ends up hidden.
        getCheckbox(view).visibility = if (checkable) View.VISIBLE else View.GONE

        // A null item leaves the row without color or name. Otherwise the alpha byte is set, e.g.
        // a stored 0x0080C0 becomes 0xFF0080C0.
        val item = getItem(position) ?: return view

        // Force full opacity on the stored color
        view.findViewById<View>(R.id.cultureColor)
            .setBackgroundColor(item.data.areaColor or 0xff000000.toInt())
        view.findViewById<AppCompatTextView>(R.id.cultureName).text = item.data.name
        return view
    }

    /**
     * This is the same variety id that keys `itemsMap` and that `getGuid` returns.
     */
    override fun getItemGUID(item: GardeningVarietyWithColor) = item.id

    class GardeningVarietySpinnerItem(
        data: GardeningVarietyWithColor,
        checked: Boolean
    ) : SearchableSpinnerAdapter.SearchableSpinnerItem<GardeningVarietyWithColor>(data, checked) {

        /**
         * Search matches only the variety name.
         */
        override fun getSearchableString(): String =
            data.name

        override fun getGuid() = data.id
    }
}
