/*
 * Adapts a collection of Variety objects to the shared searchable spinner, with an optional
 * checkbox on each row. Rows are built by data binding, with the Variety bound into the layout's
 * variable. The base class can look items up by variety id through itemsMap. The collapsed spinner
 * shows either a placeholder with a hint or the chosen variety's formatted name. That view is
 * inflated anew on each call, with the checkbox hidden unless the adapter is checkable.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.appcompat.widget.AppCompatTextView

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.VarietySpinnerItemBinding
import ru.beltarel.agrohistory.obj.Variety

class VarietySpinnerAdapter(
    items: Array<VarietySpinnerItem>, checkable: Boolean
) : SearchableSpinnerAdapter<Variety, VarietySpinnerItemBinding>(items, checkable) {

    /**
     * Keyed by variety id; if two items share an id, associateBy keeps the last one.
     */
    override var itemsMap: Map<String, SearchableSpinnerAdapter.SearchableSpinnerItem<Variety>> =
        items.associateBy { it.data.id }

    /**
     * The layout is inflated through AgrohistoryApp.mainActivity rather than the inflater
     * argument, so that activity must be set before rows are created.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
     VarietySpinnerItemBinding.inflate(LayoutInflater.from(
         AgrohistoryApp.mainActivity), parent, false)

    override fun associateBinding(
        binding: VarietySpinnerItemBinding,
        item: SearchableSpinnerAdapter.SearchableSpinnerItem<Variety>
    ) {
        // Setting the binding variable is the only per-row step; the layout expressions fill the
        // text from it.
        binding.variety = item.data
    }

    override fun getCheckbox(parentView: View) =
            parentView.findViewById<CheckBox>(R.id.cbVarietyItem)

    /**
     * Built from a freshly inflated row whose name field is left empty so the specify_variety hint
     * shows.
     */
    override fun getNoSelectionView() =
        @SuppressLint("InflateParams")
        (View.inflate(AgrohistoryApp.mainActivity, R.layout.variety_spinner_item, null)!!.also { view ->
            getCheckbox(view).visibility =
                if (checkable) View.VISIBLE
                else View.GONE
        }.also {
            it.findViewById<AppCompatTextView>(R.id.tvVarietyName).setHint(R.string.specify_variety)
        })

    /**
     * A checkable adapter always shows the placeholder, even when items are checked. Otherwise
     * position -1 means nothing is chosen.
     */
    override fun getSelectedView(position: Int): View =
        if (checkable) getNoSelectionView()
        else {
            if (position == -1)
                getNoSelectionView()
            else {
                @SuppressLint("InflateParams")
                (View.inflate(AgrohistoryApp.mainActivity, R.layout.variety_spinner_item, null)!!.also { view ->
                    getCheckbox(view).visibility =
                        if (checkable) View.VISIBLE
                        else View.GONE
                }.also {
                    // If getItem yields null, the name stays unset and, unlike the placeholder, no
                    // hint is shown.
                    val name = getItem(position) ?: return@also
                    it.findViewById<AppCompatTextView>(R.id.tvVarietyName).text = name.data.formattedName
                })
            }
        }

    override fun getItemGUID(item: Variety) = item.id

    class VarietySpinnerItem(data: Variety, checked: Boolean) :
        SearchableSpinnerItem<Variety>(data, checked) {
        /**
         * A variety with a null name searches as an empty string.
         */
        override fun getSearchableString(): String =
            data.name ?: ""

        override fun getGuid() =
            data.id
    }

    companion object {
        /**
         * Every item starts unchecked and the adapter is not checkable, giving a plain
         * single-choice spinner.
         */
        fun createInstance(varieties: Collection<Variety>): VarietySpinnerAdapter =
            VarietySpinnerAdapter(
                varieties.map { VarietySpinnerItem(it, false) }.toTypedArray(),
                false)
    }
}
