/*
 * Spinner adapter for FitanLite records, and the only one of these adapters whose createInstance
 * can build it checkable. Search text is the record's name, and identity is fitanId, which also
 * keys itemsMap. In checkable mode the closed spinner does not show a single selection. Instead,
 * getSelectedView routes to getNoSelectionView, which lists the names of checkedItems and falls
 * back to the hint when none are checked.
 */
package ru.beltarel.agrohistory.commons.adapters

import android.text.SpannableStringBuilder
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
import ru.beltarel.agrohistory.obj.FitanLite

open class FitanSpinnerAdapter(
        items: Array<FitanSpinnerItem>,
        private val nothingSelectedHint: String,
        checkable: Boolean
) : SearchableSpinnerAdapter<FitanLite, SearchableSpinnerItemBinding>(items, checkable) {

    class FitanSpinnerItem(
            data: FitanLite,
            checked: Boolean
    ) : SearchableSpinnerItem<FitanLite>(data, checked) {
        override fun getSearchableString(): String {
            return data.name
        }

        override fun getGuid(): String {
            return data.fitanId
        }
    }

    /**
     * associateBy keeps only the last item for a repeated fitanId.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<FitanLite>> = items.associateBy { it.data.fitanId }

    companion object {

        /**
         * checkable defaults to false, and every item starts unchecked in either mode.
         */
        fun createInstance(
                fitoanalyzes: Collection<FitanLite>,
                nothingSelectedHint: String,
                checkable: Boolean = false
        ): FitanSpinnerAdapter = FitanSpinnerAdapter(fitoanalyzes.map {
            FitanSpinnerItem(it, false)
        }.toTypedArray(), nothingSelectedHint, checkable)
    }

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchableSpinnerItemBinding {
        return SearchableSpinnerItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.mainActivity), parent, false)
    }

    override fun associateBinding(
            binding: SearchableSpinnerItemBinding,
            item: SearchableSpinnerItem<FitanLite>
    ) {
        binding.itemData = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox =
            parentView.findViewById(R.id.spinnerItemCheckBox)

    override fun getNoSelectionView(): View {
        return View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null).also {
            // The checkbox stays hidden in the closed view even in checkable mode; the checked
            // state appears as joined names instead.
            getCheckbox(it).visibility = View.GONE
            // Show the names of the checked items, cut to 100 characters
            if (checkable)
                // Names are joined with ", " into a SpannableStringBuilder. Three checked items
                // named "A", "B", "C" give "A, B, C", which is 7 characters and kept as is.
                it.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = checkedItems.joinTo(SpannableStringBuilder(""), ", "){item ->
                    item.name
                }.let { sb ->
                    if (sb.length > 100) {
                        // A 130-character join is cut to its first 100 characters and "…" is
                        // appended, giving 101 characters.
                        SpannableStringBuilder(sb.subSequence(0, 100)).append("…")
                    } else sb
                }
            // The hint is always set, and a TextView shows it only while its text is empty. So
            // with no checked items, or outside checkable mode, the hint appears.
            it.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint
        }
    }

    /**
     * Non-checkable mode with a real position shows the selected record's name. Position -1 gives
     * the hint view, while a null item leaves the text unset and no hint.
     */
    override fun getSelectedView(position: Int): View {
        if (checkable) return getNoSelectionView()
        if (position == -1) return getNoSelectionView()
        return View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null).also { retView ->
            getCheckbox(retView).visibility = View.GONE
            getItem(position)?.also {
                retView.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = it.data.name
            } ?: return@also
        }
    }

    override fun getItemGUID(item: FitanLite): String = item.fitanId

}
