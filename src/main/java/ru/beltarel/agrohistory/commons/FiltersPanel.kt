/*
 * Shows a row of filter dropdowns, each a SearchableSpinner backed by a SearchableSpinnerAdapter,
 * in two forms: a View-based class that inflates spinners into a parent ViewGroup, and Compose
 * functions that host the same spinner layout through AndroidView. The class keeps its adapters in
 * a map keyed by filter index. Each change to that map rebuilds every spinner view and attaches
 * listeners that update the adapter's active flag and report the index through onFilterChanged.
 * Callers then read the chosen GUIDs back by index. Both forms size a filter as the row width
 * divided by the filter count, capped at half the row and raised to a minimum.
 */
package ru.beltarel.agrohistory.commons

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import java.util.TreeMap
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.U
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ru.beltarel.agrohistory.util.pxToDp

class FiltersPanel(private val parentView: ViewGroup) {



    /**
     * A TreeMap keeps the keys sorted, so spinners are laid out in ascending index order even when
     * keys have gaps.
     */
    private val adapters = TreeMap<Int, SearchableSpinnerAdapter<*, *>>()
    private var filtersView: ViewGroup?  = null
    private var onFilterChanged: ((Int)->Unit)? = null
    var onFilterCleared: ((Int)->Unit)? = null

    /**
     * Lower bound on a single filter's width in adjustFiltersWidth, computed once when the panel
     * is built.
     */
    private val minFilterWidth = U.dp2px(68f * 2).toInt()
    /**
     * If the parent already holds a child, that child becomes filtersView, and the adapter of each
     * existing spinner is registered under the keys 0, 1, 2 in child order.
     */
    init {
        filtersView = parentView.getChildAt(0) as ViewGroup?
        filtersView?.let {
            val filterContainer1 = it.findViewById<View>(R.id.layoutFilters) as LinearLayout
            for (child in filterContainer1.children) {
                    val spinner = child.findViewById<SearchableSpinner>(R.id.spinner).adapter as SearchableSpinnerAdapter<*,*>
                    adapters[adapters.size] = spinner
            }
        }
    }

    /**
     * Rebuilds from scratch: clears the container and inflates one single_filter_layout per
     * adapter, in key order. It does nothing while filtersView is null, that is, before show or
     * after hide.
     */
    private fun updateFiltersLayout() {
        filtersView?.let {
            val filterContainer = it.findViewById<View>(R.id.layoutFilters) as LinearLayout
            filterContainer.removeAllViews()
            for (index in adapters.keys) {
                val adapter = adapters[index]!!
                val filterLayout = LayoutInflater.from(parentView.context).inflate(R.layout.single_filter_layout, filtersView, false)
                val searchableSpinner = filterLayout.findViewById<View>(R.id.spinner) as SearchableSpinner
                searchableSpinner.setDialogMode(true)
                searchableSpinner.setDownButtonVisible(false)
                filterContainer.addView(filterLayout, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                SearchableSpinnerAdapter.initSpinner(searchableSpinner, adapter)
                // The listener is removed before the selection is reset to -1, and the real
                // listener is attached only afterwards.
                searchableSpinner.setOnItemSelectedListener(null)
                searchableSpinner.setSelectedItem(-1)
                searchableSpinner.setClearButtonVisible(true)
                searchableSpinner.setApplyOnButtonPressOnly(true)
                searchableSpinner.setOnItemSelectedListener(object :
                    OnItemSelectedListener {

                    override fun onItemSelected(
                        v: View?,
                        position: Int,
                        id: Long
                    ) {
                        (adapters[index] as? FilterSpinnerAdapter)?.let {
                            // The filter counts as active only if at least one item is checked, so
                            // applying with nothing checked leaves it inactive. The index is the
                            // map key captured by this loop pass, not the child's position.
                            it.isActive = adapters[index]?.checkedItems?.isNotEmpty() ?: false
                        }
                        searchableSpinner.updateSelectedView()
                        onFilterChanged?.invoke(index)
                    }

                    // Empties the adapter's checked items as well, so getFilterResults returns an
                    // empty array for this index afterwards.
                    override fun onNothingSelected() {
                        (adapters[index] as? FilterSpinnerAdapter)?.let {
                            it.isActive = false
                        }
                        adapters[index]?.setCheckedItems(arrayOf())
                        searchableSpinner.updateSelectedView()
                        onFilterChanged?.invoke(index)
                    }
                })
            }
        }
    }

    /**
     * If checkedItems is given, it wins. Otherwise the selection is carried over, by GUID, from
     * the adapter previously stored at the same index. With neither, the new adapter keeps its own
     * checks. For example, replacing the adapter at index 1 after reloading its data keeps the
     * user's picks.
     */
    fun putFilterAdapter(index: Int, adapter: SearchableSpinnerAdapter<*, *>,
                         checkedItems: Array<String>? = null) {
        val prevAdapter = adapters[index]
        if(checkedItems != null)
            adapter.setCheckedItems(checkedItems)
        else if(prevAdapter != null)
            adapter.setCheckedItems(prevAdapter.checkedItemsGUIDs)

        adapters[index] = adapter
        (adapter as? FilterSpinnerAdapter)?.isActive = adapter.checkedItems.isNotEmpty()
        updateFiltersLayout()
        // This reads the panel's visibility property, not an adapter's active flag.
        if(isActive)
            adjustFiltersWidth()
    }


    /**
     * Example: with a 1000 px container and 3 filters, each gets 333 px, which is under the 500 px
     * cap. With 1 filter, 1000 is capped to 500. If minFilterWidth exceeds the share, the minimum
     * wins and the row becomes wider than the container.
     */
    private fun adjustFiltersWidth() {
        if(parentView.visibility == View.VISIBLE && adapters.size > 0) {
            val containerWidth = parentView.width
            val filterWidth = (containerWidth / adapters.size).coerceAtMost(containerWidth / 2).coerceAtLeast(minFilterWidth)
            val filtersContainer = parentView.findViewById<View>(R.id.layoutFilters) as ViewGroup
            for (filter in filtersContainer.children) {
                filter.layoutParams = LinearLayout.LayoutParams(filterWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    /**
     * A second call returns early, so views and listeners are not added twice.
     */
    fun show() {
        if(filtersView != null) //already shown
            return

        filtersView = LayoutInflater.from(parentView.context).inflate(R.layout.filters_layout, parentView, false) as ViewGroup
        parentView.addView(filtersView)
        updateFiltersLayout()
        // This listener removes itself on the first layout pass, so widths are set once, after the
        // parent has a real width instead of 0.
        parentView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                parentView.removeOnLayoutChangeListener(this)
                adjustFiltersWidth()
            }
        })
        parentView.visibility = View.VISIBLE
    }

    /**
     * The adapters map is kept, so the next show rebuilds the spinners with the same selections.
     */
    fun hide() {
        parentView.visibility = View.GONE
        parentView.removeAllViews()
        filtersView = null
    }

    /**
     * Removes every adapter, and with it every spinner, so any index can be reused afterwards.
     */
    fun clear() {
        adapters.clear()
        updateFiltersLayout()
    }

    /**
     * Reflects only the panel's visibility, not whether any filter restricts anything. The JvmName
     * keeps this getter from clashing with the isActive() function on the JVM.
     */
    val isActive: Boolean
        @JvmName("isActiveValue") get() = parentView.visibility == View.VISIBLE

    // Callers use both forms
    fun isActive(): Boolean = isActive

    fun setOnFilterChanged(listener: (Int) -> Unit) {
        onFilterChanged = listener
    }

    /**
     * Returns the checked GUIDs when the adapter is not a FilterSpinnerAdapter or its flag is
     * true. When every item is selected, it returns them only if getAllSelected is set, because
     * selecting all means no restriction. An unknown index gives an empty array.
     */
    fun getFilterResults(filterIndex: Int, getAllSelected: Boolean = false): Array<String> {
        return adapters[filterIndex]?.run {
            if((this as? FilterSpinnerAdapter)?.isActive != false && (getAllSelected || !isAllSelected)) this.checkedItemsGUIDs
            else arrayOf()
        } ?: arrayOf()
    }

    fun getActiveFiltersCount(): Int {
        // Only FilterSpinnerAdapter instances with the flag set are counted, so other adapter
        // types never add to the total.
        return adapters.filterValues { (it as? FilterSpinnerAdapter)?.isActive == true }.size
    }

    fun filterIsActive(index: Int): Boolean {
        return (adapters[index] as? FilterSpinnerAdapter)?.isActive == true
    }
}

/**
 * The row measures itself first. On the first composition the width is 0, so no filters are drawn
 * until onSizeChanged stores the real size and triggers a recomposition.
 */
@Composable
fun FiltersPanel(
    modifier: Modifier,
    filterAdapters: SnapshotStateList<SearchableSpinnerAdapter<*, *>>,
    onItemsChecked: (filterIndex: Int, result: Array<String>) -> Unit
) {
    val size = remember { mutableStateOf(IntSize.Zero) }

    val minItemWidth = 136.dp

    Row(
        modifier = modifier
            .onSizeChanged { size.value = it }
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (size.value.width != 0) {
            val totalWidth = pxToDp(size.value.width).value
            val maxItemWidth = totalWidth / 2

            // Example: a 360 dp row with 4 filters gives 90 dp each. That is under the 180 dp cap,
            // so it is raised to 136 dp, and the row scrolls horizontally.
            var itemWidth = (totalWidth / filterAdapters.size).dp
            if (itemWidth > maxItemWidth.dp) itemWidth = maxItemWidth.dp
            if (itemWidth < minItemWidth) itemWidth = minItemWidth

            //Add filters
            for (i in filterAdapters.indices) {
                val adapter = filterAdapters[i]
                SingleFilter(
                    modifier = Modifier.width(itemWidth),
                    index = i,
                    adapter = adapter,
                    onFilterResultsChanged = onItemsChecked
                )
            }
        }
    }
}

/**
 * Hosts one spinner layout inside an 8 dp rounded clip and reports results by the given index
 * rather than through a shared map.
 */
@Composable
fun SingleFilter(
    modifier: Modifier,
    index: Int, //Index of filter
    adapter: SearchableSpinnerAdapter<*, *>,
    onFilterResultsChanged: (filterIndex: Int, result: Array<String>) -> Unit
) {
    Column(
        modifier = modifier.clip(RoundedCornerShape(8.dp)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The view is inflated once. The update block below runs again on recomposition,
        // re-initialising the spinner and resetting its selection to -1 each time.
        AndroidView(
            factory = { context ->
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.single_filter_layout, null, false)
                return@AndroidView view
            },
            update = { view ->
                (adapter as? FilterSpinnerAdapter)?.apply {
                    this.isActive = adapter.getCheckedItems().isNotEmpty()
                }
                val spinner: SearchableSpinner = view.findViewById(R.id.spinner)
                spinner.setDialogMode(true)
                spinner.setDownButtonVisible(false)
                SearchableSpinnerAdapter.initSpinner(spinner, adapter)
                spinner.setOnItemSelectedListener(null)
                spinner.setSelectedItem(-1) //Reset to default
                spinner.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(view: View?, i: Int, l: Long) {
                        // An all-selected spinner is reported as an empty array, meaning no
                        // restriction, which matches the rule in getFilterResults.
                        val checks =
                            if (adapter.isAllSelected()) arrayOf()
                            else adapter.getCheckedItemsGUIDs()
                        (adapter as? FilterSpinnerAdapter)?.apply {
                            this.isActive = adapter.getCheckedItems().isNotEmpty()
                        }
                        //Update custom view with new data
                        spinner.updateSelectedView()
                        onFilterResultsChanged.invoke(index, checks)
                    }

                    override fun onNothingSelected() {
                        (adapter as? FilterSpinnerAdapter)?.apply {
                            this.isActive = false
                        }
                        adapter.setCheckedItems(arrayOf())
                        //Update custom view with new data
                        spinner.updateSelectedView()
                        // Clearing reports an empty array, the same value as selecting everything,
                        // so callers cannot tell the two apart.
                        onFilterResultsChanged.invoke(index, arrayOf())
                    }
                })
            }
        )
    }
}
