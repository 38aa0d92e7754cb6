/*
 * Searchable spinner adapter for agro-operation subtypes, built on SearchableSpinnerAdapter with
 * formatted-text item bindings. createInstance wraps each subtype in an unchecked item, and init
 * indexes those items by subtype id in itemsMap. For each row, associateBinding shows the
 * subtype's name, with or without its type according to withType. The closed spinner shows either
 * the selected subtype or, in checkable mode, a summary of the checked subtypes, and falls back to
 * the hint when nothing is shown.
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
import ru.beltarel.agrohistory.databinding.SearchableSpinnerItemFormattedTextBinding
import ru.beltarel.agrohistory.obj.AgroperSubtype

open class AgroperSubtypeSpinnerAdapter(
    items: Array<AgroperSubtypeSpinnerItem>,
    private val nothingSelectedHint: String,
    private val withType: Boolean,
    checkable: Boolean
) : SearchableSpinnerAdapter<AgroperSubtype, SearchableSpinnerItemFormattedTextBinding>(
    items,
    checkable
) {
    companion object {
        /**
         * Every item starts unchecked, whatever selection the caller holds; checkable defaults to
         * false.
         */
        fun createInstance(
            agroperSubtypes: Collection<AgroperSubtype>,
            nothingSelectedHint: String,
            withType: Boolean,
            checkable: Boolean = false
        ): AgroperSubtypeSpinnerAdapter {
            val items = agroperSubtypes.map {
                AgroperSubtypeSpinnerItem(
                    it,
                    false
                )
            }.toTypedArray()
            return AgroperSubtypeSpinnerAdapter(
                items,
                nothingSelectedHint,
                withType,
                checkable
            )
        }
    }

    protected final override var itemsMap: Map<String, SearchableSpinnerItem<AgroperSubtype>>

    init {
        // Subtypes with the same id collapse to one entry, and the last one in the array wins.
        itemsMap = items.associateBy { it.data.id }
    }

    /**
     * Search text comes from the subtype's toString, while the GUID is its id, so lookups agree
     * with itemsMap keys.
     */
    class AgroperSubtypeSpinnerItem(data: AgroperSubtype, checked: Boolean) :
        SearchableSpinnerItem<AgroperSubtype>(data, checked) {

        override fun getSearchableString(): String {
            return data.toString()
        }

        override fun getGuid(): String {
            return data.id
        }
    }

    /**
     * Inflates with the main activity's inflater rather than the one passed in, so it relies on
     * AgrohistoryApp.mainActivity being set.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ): SearchableSpinnerItemFormattedTextBinding =
        SearchableSpinnerItemFormattedTextBinding.inflate(
            LayoutInflater.from(AgrohistoryApp.mainActivity),
            parent,
            false
        )

    override fun associateBinding(
        binding: SearchableSpinnerItemFormattedTextBinding,
        item: SearchableSpinnerItem<AgroperSubtype>
    ) {
        // Sets withType on the shared subtype object itself, so its toString and search text can
        // follow this adapter's setting afterwards.
        item.data.withType = withType
        binding.setText(item.data.getName(withType))
    }

    override fun getCheckbox(parentView: View): CheckBox =
        parentView.findViewById(R.id.spinnerItemCheckBox)

    /**
     * Summary view for the closed spinner, with the checkbox hidden.
     */
    override fun getNoSelectionView(): View {
        val view = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
        getCheckbox(view).visibility = View.GONE
        if (checkable) {
            // Joins the names of checkedItems with the default ", " separator; text longer than
            // 100 characters is cut to 100 and followed by an ellipsis.
            var result = checkedItems.joinTo(SpannableStringBuilder("")) {
                it.getName(
                    withType
                )
            }
            if (result.length > 100)
                result = SpannableStringBuilder(result.subSequence(0, 100)).append("…")
            view.findViewById<AppCompatTextView>(R.id.spinnerItemText).text = result
        }
        // The hint shows only while the text is empty: always when not checkable, or when nothing
        // is checked.
        view.findViewById<AppCompatTextView>(R.id.spinnerItemText).hint = nothingSelectedHint
        return view
    }

    override fun getSelectedView(position: Int): View {
        // In checkable mode the position is ignored and the checked-items summary is always shown.
        if (checkable) {
            return getNoSelectionView()
        }
        if (position == -1) {
            return getNoSelectionView()
        } else {
            val view = View.inflate(AgrohistoryApp.mainActivity, R.layout.searchable_spinner_item, null)
            getCheckbox(view).visibility = View.GONE
            // If no item exists at this position, the text stays blank and no hint is set on this
            // view.
            getItem(position)?.let {
                view.findViewById<AppCompatTextView>(R.id.spinnerItemText).text =
                    it.data.getName(withType)
            }
            return view
        }
    }

    /**
     * Uses the same id that keys itemsMap and that items return as their GUID.
     */
    override fun getItemGUID(item: AgroperSubtype): String {
        return item.id
    }

}
