/*
 * Builds and runs a searchable spinner of gardening sections, in single-choice mode or with
 * checkboxes for several choices. initGardeningSectionSpinner loads the sections from the object
 * cache and wraps each as an unchecked item. It then turns on a header item carrying
 * firstItemText, attaches the adapter and selects the section matching currentId. Rows are drawn
 * through the GardeningSectionListItemBinding layout. getNoSelectionView draws either the header
 * or, when checkable, a comma-joined summary of the checked section numbers. getSelectedView
 * chooses between that view and a bound section row.
 */
package ru.beltarel.agrohistory.frg.gardening

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.databinding.GardeningSectionListItemBinding
import ru.beltarel.agrohistory.obj.GardeningSection

open class GardeningSectionSpinnerAdapter(items: Array<GardeningSectionSpinnerItem>, checkable: Boolean): SearchableSpinnerAdapter<GardeningSection, GardeningSectionListItemBinding>(items, checkable) {

    companion object {
        private const val TAG = "GardeningSectionSpinnerAdapter"

        fun initGardeningSectionSpinner(
            spinner: SearchableSpinner,
            firstItemText: String,
            currentId: String?,
            checkable: Boolean,
            onInitDone: ((SearchableSpinner) -> Unit)?
        ) {
            val gardeningSections =
                AgrohistoryApp.objectsCache.getGardeningSections(null)
            val items = gardeningSections.map {
                GardeningSectionSpinnerItem(it, false)
            }
            val adapter = GardeningSectionSpinnerAdapter(items.toTypedArray(), checkable)
            Log.i(TAG, "Items count: ${items.size}")
            // The header settings are set before initSpinner attaches the adapter, which matches
            // the one-position shift used by the selection loop below.
            adapter.hasFirstItem = true
            adapter.firstItemText = firstItemText
            initSpinner(spinner, adapter)

            // Spinner position 0 is the first (header) item, so list indexes are shifted by one
            var selectedIndex = 0
            for (i in 0..<items.size)
            {
                // The guid match ignores case. A null, empty or unmatched currentId leaves index
                // 0, the header. Example: a currentId equal to items[2].guid gives selectedIndex
                // 3.
                if ((currentId != null) && (currentId.isNotEmpty()) &&
                    (items[i].guid.equals(currentId, true)))
                {
                    selectedIndex = i + 1
                    break
                }
            }

            spinner.setSelectedItem(selectedIndex)

            // The callback runs only after the initial selection is set, so it sees the spinner as
            // set up.
            if (onInitDone != null) {
                onInitDone(spinner)
            }
        }
    }


    private val headerStringRes: Int = R.string.section_no
    /**
     * Keyed by each item's guid, the section id; if ids repeat, the last item is kept.
     */
    override var itemsMap: Map<String, SearchableSpinnerItem<GardeningSection>> = items.associateBy({ it.guid }, { it })

    override fun getNoSelectionView(): View {
        val viewInflated = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.gardening_section_list_item, null)
        val title = viewInflated.findViewById<TextView>(R.id.gardeningSectionItem_Title)
        title.text = ""
        if (checkable) {
            val checkedItems = this.checkedItems
            // A summary is built only when some but not all sections are checked; with none or all
            // checked, the title shows firstItemText instead. Example: checked numbers 4 and 7
            // give "4, 7".
            if ((checkedItems.size != items.size) && (checkedItems.isNotEmpty())) {
            var selectedItems = ""
            for (checkedItem in checkedItems) {
                if (selectedItems.isNotEmpty()) {
                    selectedItems += ", "
                }
                // A null number adds an empty entry, but its separator is still written.
                val textToAppend = if (checkedItem.number != null)  checkedItem.number else ""
                selectedItems += textToAppend
                // The length test runs after each append, so the text can go past 100 characters
                // by one number before "..." is added and the loop stops.
                if (selectedItems.length > 100) {
                    selectedItems += "..."
                    break
                }
            }
            title.text = selectedItems
        } else {
            title.text = firstItemText
        }
        }
        // The hint is always set, so in single-choice mode the empty title shows firstItemText as
        // a hint.
        title.hint = firstItemText
        // The no-selection row carries no tag and hides the info and image parts, leaving only the
        // title.
        viewInflated.tag = null
        viewInflated.findViewById<View>(R.id.gardeningSectionItem_Info).visibility = View.GONE
        viewInflated.findViewById<View>(R.id.gardeningSectionItem_Image).visibility = View.GONE
        return viewInflated
    }

    override fun getSelectedView(position: Int): View {
        if (checkable) {
            return getNoSelectionView()
        }
        else if ((position == 0) && (!this.filterApplied())) {
            val inflated = getNoSelectionView()
            // Padding is cleared here as in the bound-row branch, so the header and a chosen
            // section sit the same way in the collapsed spinner.
            inflated.setPadding(0,0,0,0)
            return inflated
        } else {
            val inflater = LayoutInflater.from(AgrohistoryApp.getMainActivity())
            val binding = createBinding(inflater, null)
            val item = getItem(position)
            // A position with no item returns the unbound row instead of failing.
            if (item == null){
                return binding.root
            }
            binding.gardeningSection = item.data
            binding.root.setPadding(0, 0, 0, 0)
            return binding.root
        }
    }

    /**
     * The inflater argument is ignored in favour of one taken from the main activity, which must
     * exist when rows are built.
     */
    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        GardeningSectionListItemBinding.inflate(LayoutInflater.from(AgrohistoryApp.getMainActivity()), parent, false)

    override fun associateBinding(
        binding: GardeningSectionListItemBinding,
        item: SearchableSpinnerItem<GardeningSection>
    ) {
        binding.gardeningSection = item.data
    }

    override fun getCheckbox(parentView: View): CheckBox = parentView.findViewById(R.id.gardeningSectionItem_check)

    override fun getItemGUID(item: GardeningSection): String = item.id

    /**
     * Search text and toString use the section number; the guid is the section id, which also keys
     * itemsMap and drives the match in initGardeningSectionSpinner.
     */
    class GardeningSectionSpinnerItem(data: GardeningSection, checked: Boolean): SearchableSpinnerItem<GardeningSection>(data, checked) {
        override fun getSearchableString(): String = this.data.number
        override fun toString(): String {
            return this.data.number
        }

        override fun getGuid(): String = this.data.id
    }
}
