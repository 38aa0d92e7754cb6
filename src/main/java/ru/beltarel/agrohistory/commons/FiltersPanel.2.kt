package ru.beltarel.agrohistory.commons

import android.view.LayoutInflater
import android.view.View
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
import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.util.pxToDp

@Composable
fun FiltersPanel(
    modifier: Modifier,
    filterAdapters: SnapshotStateList<SearchableSpinnerAdapter<*, *>>,
    onFilterResultsChanged: (filterIndex: Int, result: Array<String>) -> Unit
) {
    val size = remember { mutableStateOf(IntSize.Zero) }

    val minItemWidth = 136.dp

    // onSizeChanged comes before horizontalScroll, so it reports the visible row width rather than
    // the width of the scrolled content.
    Row(
        modifier = modifier
            .onSizeChanged { size.value = it }
            .horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The size is zero until the first measure, so the first composition places no filters;
        // they appear once onSizeChanged fills in the width.
        if (size.value.width != 0) {
            val totalWidth = pxToDp(size.value.width)
            val maxItemWidth = totalWidth / 2

            // An even share of the row, capped at half the row and floored at 136dp. For example,
            // 1000dp with 3 filters gives 333dp, while 10 filters give 100dp, raised to 136dp so
            // the row scrolls. The floor is applied last, so it wins on rows narrower than 272dp.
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
                    onFilterResultsChanged = onFilterResultsChanged
                )
            }
        }
    }
}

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
        AndroidView(
            factory = { context ->
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.single_filter_layout, null, false)
                return@AndroidView view
            },
            update = { view ->
                (adapter as? FilterSpinnerAdapter)?.apply {
                    // Recompute the highlight on every update so it matches the currently checked
                    // items.
                    this.setActive(getCheckedItems().isNotEmpty())
                }
                val spinner: SearchableSpinner = view.findViewById(R.id.spinner)
                spinner.setDialogMode(true)
                spinner.setDownButtonVisible(false)
                SearchableSpinnerAdapter.initSpinner(spinner, adapter)
                spinner.setOnItemSelectedListener(null)
                spinner.setSelectedItem(-1) //Reset to default
                spinner.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(view: View?, i: Int, l: Long) {
                        // Selecting everything is reported as an empty array, the same as
                        // selecting nothing.
                        val checks =
                            if (adapter.isAllSelected()) arrayOf()
                            else adapter.getCheckedItemsGUIDs()
                        (adapter as? FilterSpinnerAdapter)?.apply {
                            this.setActive(getCheckedItems().isNotEmpty())
                        }
                        //Update custom view with new data
                        spinner.updateSelectedView()
                        onFilterResultsChanged.invoke(index, checks)
                    }

                    override fun onNothingSelected() {
                        (adapter as? FilterSpinnerAdapter)?.apply {
                            this.setActive(false)
                        }
                        // Clear the checks so the adapter agrees with the empty result reported
                        // below.
                        adapter.setCheckedItems(arrayOf())
                        //Update custom view with new data
                        spinner.updateSelectedView()
                        onFilterResultsChanged.invoke(index, arrayOf())
                    }
                })
            }
        )
    }
}
