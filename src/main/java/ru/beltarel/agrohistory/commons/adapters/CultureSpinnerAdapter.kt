/*
 * Adapts cultures to the searchable spinner base by supplying row binding, id lookup, checkbox
 * lookup and the collapsed view. itemsMap, getItemGUID and CultureSpinnerItem.getGuid all key an
 * item by the culture id, so those three must stay in agreement. In single-choice mode the
 * collapsed view shows the chosen crop's color and formatted name. In checkable mode it always
 * shows the empty row, carrying the optional hint.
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
import ru.beltarel.agrohistory.databinding.CultureSpinnerItemBinding
import ru.beltarel.agrohistory.obj.CultureWithColor

open class CultureSpinnerAdapter(
    items: Array<CultureSpinnerItem>,
    private val hint: Int?,
    checkable: Boolean
) : SearchableSpinnerAdapter<CultureWithColor, CultureSpinnerItemBinding>(items, checkable) {

    /**
     * Keyed by culture id; if two items share an id, associateBy keeps only the last one.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<CultureWithColor>> =
        items.associateBy { it.data.id }


    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): CultureSpinnerItemBinding {
        return CultureSpinnerItemBinding
                .inflate(LayoutInflater.from(AgrohistoryApp.getMainActivity()), parent, false)
    }

    override fun associateBinding(binding: CultureSpinnerItemBinding, item: SearchableSpinnerItem<CultureWithColor>) {
        binding.culture = item.data
    }

    override fun getItemGUID(item: CultureWithColor): String {
        return item.id
    }

    override fun getCheckbox(parentView: View): CheckBox {
        return parentView.findViewById(R.id.cbCultureItem)
    }

    override fun getNoSelectionView(): View {
        val convertView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.culture_spinner_item, null)
        // The checkbox appears only in checkable mode, and the color swatch is hidden because no
        // culture is shown.
        getCheckbox(convertView).visibility = if (checkable) View.VISIBLE else View.GONE
        convertView.findViewById<View>(R.id.cultureColor).visibility = View.GONE
        // A null hint leaves the layout's own hint in place; the filter subclass passes null.
        if (hint != null) {
            convertView.findViewById<AppCompatTextView>(R.id.cultureName).setHint(hint)
        }
        return convertView
    }

    override fun getSelectedView(position: Int): View {
        if (!checkable) {
            // A position of -1 means nothing is chosen, so the hint row is shown instead.
            if (position == -1) {
                return getNoSelectionView()
            }

            val convertView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.culture_spinner_item, null)
            getCheckbox(convertView).visibility = View.GONE
            // If getItem gives null for this position, the bare row is returned with no color or
            // name.
            val selectedItem = getItem(position) ?: return convertView

            with(convertView) {
                val colorIndicator = findViewById<View>(R.id.cultureColor)
                val cultureName = findViewById<AppCompatTextView>(R.id.cultureName)

                colorIndicator.setBackgroundColor(selectedItem.data.colorWithAlpha)
                cultureName.text = selectedItem.data.formattedName
            }

            return convertView
        } else {
            return getNoSelectionView()
        }
    }

    class CultureSpinnerItem(
        data: CultureWithColor,
        checked: Boolean
    ) : SearchableSpinnerAdapter.SearchableSpinnerItem<CultureWithColor>(data, checked) {

        /**
         * Search matches the raw name, while the collapsed view and filter summary use
         * formattedName.
         */
        override fun getSearchableString() = data.name

        val formattedName: CharSequence
            get() = data.formattedName

        override fun getGuid(): String = data.id

    }

    companion object {
        /**
         * Single-choice adapter with every culture unchecked; the hint defaults to the "specify
         * culture" string.
         */
        fun createInstance(cultures: Collection<CultureWithColor>, hint: Int = R.string.specify_culture): CultureSpinnerAdapter {
            val cultureItems = cultures.map { CultureSpinnerItem(it, false) }.toTypedArray()
            return CultureSpinnerAdapter(cultureItems, hint, false)
        }
    }
}
