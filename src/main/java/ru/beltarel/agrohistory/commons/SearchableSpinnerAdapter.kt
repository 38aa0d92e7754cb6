/*
 * Base adapter for a searchable spinner list whose subclasses build and fill each row through a
 * data binding. It keeps the full `items` array and a `filteredItems` array that `StringFilter`
 * replaces after a search. When not `checkable`, an optional leading row can be shown at position
 * 0 while no filter is active. When `checkable`, each item's `checked` flag is mirrored in
 * `selectedItems`, which drives a tri-state select-all checkbox in the header. `initSpinner` wires
 * the empty view, the header and the adapter into a `SearchableSpinner`.
 */
package ru.beltarel.agrohistory.commons

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.Filter
import android.widget.Filterable
import androidx.databinding.ViewDataBinding
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.ISpinnerSelectedView
import java.text.CollationKey
import java.text.Collator
import java.util.HashMap
import java.util.Locale
import kotlin.math.abs
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R

@Suppress("unused")
abstract class SearchableSpinnerAdapter<I, B : ViewDataBinding> protected constructor(
    items: Array<out SearchableSpinnerItem<I>>,
    protected val checkable: Boolean
) : BaseAdapter(), Filterable, ISpinnerSelectedView {

    interface SearchableItem {
        fun getSearchableString(): String
        fun getGuid(): String
    }

    /**
     * Items sort by a cached collation key built with PRIMARY strength, so only base-letter
     * differences count and differences of case or accent are ignored.
     */
    abstract class SearchableSpinnerItem<T>(val data: T, var checked: Boolean, var isColored: Boolean = false) :
        Comparable<SearchableSpinnerItem<T>?> {

        abstract fun getSearchableString(): String
        abstract fun getGuid(): String

        // Read as properties by Kotlin callers
        val searchableString: String @JvmName("searchableStringValue") get() = getSearchableString()
        val guid: String @JvmName("guidValue") get() = getGuid()

        private var collationKey: CollationKey? = null

        /**
         * The key for each side is built on its first comparison and then reused, so changing the
         * searchable string later does not change the sort order.
         */
        override fun compareTo(other: SearchableSpinnerItem<T>?): Int {
            if (collationKey == null) {
                collationKey = collator.getCollationKey(searchableString)
            }
            if (other != null && other.collationKey == null) {
                other.collationKey = collator.getCollationKey(other.searchableString)
            }
            return collationKey!!.compareTo(other?.collationKey)
        }

        companion object {
            /**
             * A single collator is shared by all items, and its strength is set once when the
             * companion is initialised.
             */
            @JvmStatic
            protected val collator: Collator = Collator.getInstance(Locale.getDefault())

            init {
                collator.strength = Collator.PRIMARY
            }
        }
    }

    companion object {
        fun initSpinner(spinner: SearchableSpinner, adapter: SearchableSpinnerAdapter<*, *>) {

            spinner.close()

            //view for list, that no items was filtered
            spinner.emptyView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_items_not_found, null)
            // `cbSelectAll` is assigned before `validateCheckboxState` so the header shows the
            // current selection; the listener then maps state 0 to clear all and state 1 to check
            // all, while state -1 does nothing.
            if (adapter.checkable) {
                val headerView = View.inflate(AgrohistoryApp.getMainActivity(), R.layout.searchable_spinner_header, null)
                adapter.cbSelectAll = headerView.findViewById(R.id.cbSelectAll)
                spinner.headerView = headerView
                adapter.validateCheckboxState()
                adapter.cbSelectAll?.setOnCheckedChangeListener { _, _ ->
                    when {
                        adapter.cbSelectAll?.state == 0 -> adapter.selectAll(false)
                        adapter.cbSelectAll?.state == 1 -> adapter.selectAll(true)
                    }
                }
            } else {
                spinner.headerView = null // remove View for pinned ListView header
            }
            spinner.isCheckable = adapter.checkable
            // The adapter is assigned after the header and the checkable flag, so the spinner is
            // already fully configured when it first reads the adapter.
            spinner.adapter = adapter

        }

    }

    /**
     * `setCheckedItems` looks ids up here, and ids missing from the map are skipped without error.
     */
    protected abstract var itemsMap: Map<String, SearchableSpinnerItem<I>>

    private val stringFilter: StringFilter = StringFilter()
    protected var items: Array<out SearchableSpinnerItem<I>> = items
    /**
     * `filteredItems` starts as the same array, and `filterApplied` compares only sizes, so a
     * filter that matches every item counts as no filter.
     */
    protected var filteredItems: Array<out SearchableSpinnerItem<I>> = this.items

    /**
     * Ignored in checkable mode, so the extra row never appears next to checkboxes.
     */
    var hasFirstItem: Boolean = false
        set(value) {
            if (!checkable) {
                field = value
                notifyDataSetChanged()
            }
        }

    private var _firstItemData: SearchableSpinnerItem<I>? = null
    private var cbSelectAll: CheckBoxTriStates? = null

    abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): B
    abstract fun associateBinding(binding: B, item: SearchableSpinnerItem<I>)
    abstract fun getItemGUID(item: I): String
    abstract fun getCheckbox(parentView: View): CheckBox?

    var firstItemData: SearchableSpinnerItem<I>?
        get() = _firstItemData
        @JvmName("firstItemDataSet") set(value) = setFirstItemData(value)

    fun setFirstItemData(data: SearchableSpinnerItem<I>?) {
        if (!checkable) {
            _firstItemData = data
            notifyDataSetChanged()
        }
    }

    var firstItemText: String = ""
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Used as a set of checked items and filled only in checkable mode; its size against
     * `items.size` decides the header state.
     */
    private val selectedItems: MutableMap<SearchableSpinnerItem<Any?>, SearchableSpinnerItem<Any?>> = HashMap()

    /**
     * `cbSelectAll` is still null here, so this call only fills `selectedItems`.
     */
    init {
        validateSelectedItems()
    }

    private fun validateSelectedItems() {
        if (!checkable) {
            return
        }
        selectedItems.clear()
        for (o: Any in items.filter { it.checked }) {
            @Suppress("UNCHECKED_CAST")
            selectedItems[o as SearchableSpinnerItem<Any?>] = o
        }
        validateCheckboxState()
    }

    // 1 - all items checked, 0 - none checked, -1 - partially checked
    private fun validateCheckboxState() {
        when {
            selectedItems.size == items.size -> cbSelectAll?.setStateNoEvent(1)
            selectedItems.isEmpty() -> cbSelectAll?.setStateNoEvent(0)
            else -> cbSelectAll?.setStateNoEvent(-1)
        }
    }

    protected fun filterApplied(): Boolean {
        return filteredItems.size != items.size
    }

    /**
     * For example, 10 items with a first row and no filter give 11; a filter matching 3 gives 3
     * and hides the first row.
     */
    override fun getCount(): Int {
        return if (filterApplied()) filteredItems.size else if (hasFirstItem) items.size + 1 else items.size
    }

    override fun getItem(position: Int): SearchableSpinnerItem<I>? {
        if (position < 0) {
            return null
        }
        if (filterApplied() && position >= filteredItems.size) return null
        // With a first row, position 3 maps to `items[2]`, and position 0 returns
        // `_firstItemData`, which may be null.
        if (!filterApplied() && positionAdjusted(position) >= items.size) return null
        // without a filter the optional first item takes position 0
        return when {
            filterApplied() -> filteredItems[position]
            position == 0 && hasFirstItem -> _firstItemData
            else -> items[positionAdjusted(position)]
        }
    }

    override fun getItemId(position: Int): Long {
        // Ids come from the absolute hash of the guid, so an item keeps its id whether or not a
        // filter is applied; a null item gives 0.
        return getItem(position)?.guid?.hashCode()?.toLong()?.let { abs(it) } ?: 0
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var binding: ViewDataBinding
        if (position == 0 && !filterApplied() && hasFirstItem) {
            view = getNoSelectionView()
            val viewPadding = view.findViewById<View>(R.id.viewPadding)
            viewPadding?.visibility = View.VISIBLE
            // The tag is cleared so this view fails the `convertView.tag != null` check below and
            // is never reused as a bound row.
            view.tag = null
            return view
        }
        if (convertView != null && convertView.tag != null) {
            binding = convertView.tag as ViewDataBinding
            view = convertView
        } else {
            val inflater = LayoutInflater.from(AgrohistoryApp.getMainActivity())
            binding = createBinding(inflater, parent)
            view = binding.root
            view.tag = binding
        }
        val item = getItem(position)
        if (item != null) {
            associateBinding(binding as B, item)
        }
        binding.executePendingBindings()
        val checkBox = getCheckbox(view)
        if (checkable) {
            checkBox?.visibility = View.VISIBLE
            // The old listener is removed before `isChecked` is set, otherwise a recycled view
            // would write this item's state into the item it showed before.
            checkBox?.setOnCheckedChangeListener(null)
            checkBox?.isChecked = item?.checked ?: false
            // Updates the item flag and `selectedItems`, then the header state, without calling
            // `notifyDataSetChanged`.
            checkBox?.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean ->
                item?.checked = isChecked
                if (item != null) {
                    if (isChecked) {
                        selectedItems[item as SearchableSpinnerItem<Any?>] =
                            item as SearchableSpinnerItem<Any?>
                    } else {
                        selectedItems.remove(item as SearchableSpinnerItem<Any?>)
                    }
                    validateCheckboxState()
                }
            }
        } else {
            checkBox?.visibility = View.GONE
        }
        return view
    }

    /**
     * Covers all items regardless of the current filter, in `items` order.
     */
    val checkedItems: List<I>
        @JvmName("checkedItemsValue") get() {
            val result: MutableList<I> = mutableListOf()
            for (item in items) {
                if (item.checked) {
                    result.add(item.data)
                }
            }
            return result.toList()
        }

    /**
     * Returns true for an empty list.
     */
    fun allItemsChecked(): Boolean {
        //todo add header checkbox checking
        return items.firstOrNull { !it.checked } == null
    }

    val checkedItemsGUIDs: Array<String>
        @JvmName("checkedItemsGUIDsValue") get() = checkedItems.map { getItemGUID(it) }.toTypedArray()

    // Callers use both the property and the getter form of these
    fun getCheckedItems(): List<I> = checkedItems
    fun getCheckedItemsGUIDs(): Array<String> = checkedItemsGUIDs
    fun isAllSelected(): Boolean = isAllSelected

    override fun getFilter(): Filter {
        return stringFilter
    }

    /**
     * Unchecks everything first, so the result is exactly the known ids; duplicate ids have no
     * extra effect.
     */
    fun setCheckedItems(ids: Array<String>) {
        for (item: SearchableSpinnerItem<I> in items) {
            item.checked = false
        }
        for (id: String in ids) {
            itemsMap[id]?.checked = true
        }
        validateSelectedItems()
        notifyDataSetChanged()
    }

    fun setCheckedItems(ids: List<String>) {
        setCheckedItems(ids.toTypedArray())
    }

    fun selectAll(selected: Boolean) {
        // While a filter is active only the visible items change, but `validateSelectedItems` then
        // rebuilds `selectedItems` from all items.
        for (item: SearchableSpinnerItem<I> in if (filterApplied()) filteredItems else items) {
            item.checked = selected
        }
        validateSelectedItems()
        notifyDataSetChanged()
    }

    /**
     * Also true when nothing is checked; for example, 0 of 5 checked gives true, while 2 of 5
     * gives false.
     */
    val isAllSelected: Boolean
        @JvmName("isAllSelectedValue") get() {
            val checkedItems = checkedItems
            return checkedItems.size == items.size || checkedItems.isEmpty()
        }

    fun findItemById(itemId: String): SearchableSpinnerItem<I>? {
        for (item: SearchableSpinnerItem<I> in items) {
            if (item.guid == itemId)
                return item
        }
        return null
    }

    fun findItemPositionById(itemId: String?): Int {
        var pos: Int = items.indexOfFirst { it.guid == itemId }
        // An id that is not found gives -1, and with a first row this becomes 0, the position of
        // that row.
        if (hasFirstItem) pos++
        return pos
    }

    /**
     * Removes by equality from both arrays so the unfiltered and filtered views stay consistent.
     */
    protected fun deleteItem(item: SearchableSpinnerItem<I>) {
        this.items = items.filter { it != item }.toTypedArray()
        this.filteredItems = filteredItems.filter { it != item }.toTypedArray()
        notifyDataSetChanged()
    }

    private fun positionAdjusted(sourcePosition: Int): Int {
        return if (hasFirstItem) sourcePosition - 1 else sourcePosition
    }

    inner class StringFilter : Filter() {
        /**
         * Matching is a case-insensitive substring test after lowercasing with `Locale.ROOT`, so
         * "ab" matches "Cabbage"; an empty constraint returns the full `items` array, which clears
         * the filter.
         */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val filterResults = FilterResults()
            if (TextUtils.isEmpty(constraint)) {
                filterResults.count = items.size
                filterResults.values = items
                return filterResults
            }
            val filteredProviders: MutableList<SearchableSpinnerItem<I>> = mutableListOf()
            var lowerCase: String
            var constraintLowerCase: String
            for (item: SearchableSpinnerItem<I> in items) {
                lowerCase = item.searchableString.lowercase(Locale.ROOT)
                constraintLowerCase = constraint.toString().lowercase(Locale.ROOT)
                if (lowerCase.contains(constraintLowerCase)) {
                    filteredProviders.add(item)
                }
            }
            filterResults.count = filteredProviders.size
            filterResults.values = filteredProviders.toTypedArray()
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // Runs on the UI thread after `performFiltering`, and the replaced array changes
            // `getCount` and `getItem` at once.
            this@SearchableSpinnerAdapter.filteredItems = results.values as Array<SearchableSpinnerItem<I>>
            notifyDataSetChanged()
        }
    }


}
