/*
 * Shows one paged directory list inside a fragment with Compose and filters it by name through a
 * SearchView that lives in the host activity. onCreateView builds a ComposeView whose content
 * collects the view model's paging flow. onViewCreated wires that SearchView to vm.loadData, and
 * onResume reloads with the stored filter. For the "StocksController" type the screen counts
 * stocks on the current user's layers, shows a title above the stock list, and overlays floating
 * buttons that post map and add events. The name filter is kept in the view model, so it outlives
 * the view.
 */
package ru.beltarel.agrohistory.frg.directory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.Stock

/**
 * Plain Fragment whose whole UI is a Compose tree; the activity menu and SearchView are wired only
 * while the view lifecycle is alive.
 */
class DirectoryListFragment : Fragment() {
    /**
     * Scoped to this fragment by viewModels(), so nameFilter and the paging flow survive
     * recreation of the view.
     */
    val vm: DirectoryListViewModel by viewModels()
    /**
     * The activity's SearchView, looked up in onViewCreated; it stays null if the main activity is
     * not set or has no R.id.search view.
     */
    private var svSearch: SearchView? = null

    companion object {

        /**
         * The type goes into the arguments bundle under "arg_directory_type"; anything that reads
         * it must use exactly this key.
         */
        fun newInstance(directoryType: String): DirectoryListFragment {
            val fragment = DirectoryListFragment()
            val args = Bundle()
            args.putString("arg_directory_type", directoryType)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The title comes from the view model and is set before the Compose content is built.
        activity?.title = vm.getTitle()

        return ComposeView(requireContext()).apply {
            // Dispose of the Composition when the view's LifecycleOwner
            // is destroyed
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            // AppCompatTheme maps the activity's AppCompat theme into Compose, so Material colors
            // match the rest of the app.
            setContent {
                AppCompatTheme {
                    DirectoryListScreen(vm)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mainActivity = AgrohistoryApp.mainActivity
        // The SearchView belongs to the activity layout, not to this fragment's view, so it is
        // found through AgrohistoryApp.mainActivity.
        svSearch = mainActivity?.findViewById(R.id.search)

        // Tied to viewLifecycleOwner, so the provider is removed when the view is destroyed and
        // the search item is not added twice after returning to this screen.
        activity?.addMenuProvider(object : MenuProvider {
            var menuSearch: MenuItem? = null
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                // Add menu items here
                menuSearch = menu.add(R.string.search)
                menuSearch?.setShowAsAction(9) // ifRoom and collapseActionView
                menuSearch?.setIcon(R.mipmap.action_search)

                // Настраиваем SearchView
                svSearch?.apply {
                    queryHint = AgrohistoryApp.getStringRes(R.string.search)
                    // With no filter the SearchView stays hidden and iconified until the menu item
                    // is tapped; with a saved filter such as "oat" it comes back open and shows
                    // that text.
                    visibility = if (vm.nameFilter.isEmpty()) View.GONE else View.VISIBLE
                    val iconify = vm.nameFilter.isEmpty()
                    isIconified = iconify
                    // This runs before the listener below is attached, so putting back the saved
                    // text does not start a reload.
                    setQuery(vm.nameFilter, false)
                    setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                        // Returning false leaves submit to the SearchView's default handling;
                        // filtering already happens on every text change.
                        override fun onQueryTextSubmit(query: String?): Boolean {
                            return false
                        }

                        override fun onQueryTextChange(newText: String?): Boolean {
                            // Every keystroke reloads. Null text becomes "", which clears the
                            // filter.
                            vm.loadData(newText.orEmpty())
                            return true
                        }
                    })
                }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                // Compared by identity with the item made in onCreateMenu; any other item returns
                // false so other menu handlers can take it.
                if (menuItem == menuSearch) {
                    svSearch?.visibility = View.VISIBLE
                    svSearch?.isIconified = false

                    return true
                }

                return false
            }
        }, viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()

        // Reloads with the stored filter each time the fragment resumes, so coming back from
        // another screen refreshes the list and keeps the search.
        vm.loadData(vm.nameFilter)
    }

    @Composable
    fun DirectoryListScreen(model: DirectoryListViewModel) {
        // The flow may be null. Then pagingItems is null, the empty-state branch is skipped, and
        // the later branches get null.
        val pagingItems = model.getDirectoryFlow()?.collectAsLazyPagingItems()

        val loadState = pagingItems?.loadState?.refresh
        // The empty message appears only once the refresh has stopped loading and no items came
        // back, so it does not flash while the first page loads.
        if (loadState != LoadState.Loading && pagingItems != null && pagingItems.itemCount == 0) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A blank filter means the directory itself is empty; otherwise the search matched
                // nothing.
                Text(
                    text = if (model.nameFilter.isBlank()) stringResource(R.string.directory_is_empty) else stringResource(
                        R.string.no_items_found
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    color = colorResource(id = R.color.textColorDark),
                    textAlign = TextAlign.Center

                )
            }
        } else if (model.directoryType == "StocksController") {
            // Count only stocks visible for the current user's layers
            val itemCount =
                pagingItems?.itemSnapshotList?.items?.filter {
                    // Assumes every item in a StocksController flow is a Stock; any other type
                    // makes this cast throw.
                    val stockLayersId = (it as Stock).layers
                    val mappedStockLayers =
                        stockLayersId.map {
                            // With one layer selected, a stock layer id matches only if it equals
                            // currentLayerId. Otherwise it matches if it is any of the user's
                            // layer ids.
                            if (AgrohistoryApp.currentUser.particularLayerSelected()) {
                                AgrohistoryApp.currentUser.currentLayerId == it
                            } else {
                                AgrohistoryApp.currentUser.layers.map { it.layerId }
                                    .contains(it)
                            }
                        }

                    // Example: layers [3, 7] and user layers [7, 9] give [false, true], so the
                    // stock counts. With currentLayerId 9 they give [false, false], so it does
                    // not. A stock with no layers always counts.
                    mappedStockLayers.any { it == true } || stockLayersId.isEmpty()
                }?.count()

            // Only the items already loaded into the snapshot are counted. If none of them pass
            // the layer check, the empty message shows even though the pager returned items.
            if (itemCount != null && itemCount != 0) {
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Weight 1 against the list's 15, with fill false, caps the title at roughly a
                    // sixteenth of the column height.
                    Text(
                        text = stringResource(R.string.stocks_title),
                        modifier = Modifier
                            .wrapContentWidth()
                            .wrapContentHeight()
                            .weight(1f, false)
                            .padding(start = 16.dp),
                        color = colorResource(id = R.color.textColorDark),
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // stocksItems receives the full pagingItems, not the filtered count, together
                    // with the fragment itself.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .weight(15f, false)
                            .padding(start = 8.dp),
                        content = stocksItems(pagingItems, model, this@DirectoryListFragment)
                    )
                }
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Same message rule as the first empty state, reached when no loaded stock is
                    // visible for the user's layers.
                    Text(
                        text = if (model.nameFilter.isBlank()) stringResource(R.string.directory_is_empty) else stringResource(
                            R.string.no_items_found
                        ),
                        modifier = Modifier.fillMaxWidth(),
                        color = colorResource(id = R.color.textColorDark),
                        textAlign = TextAlign.Center

                    )
                }
            }
        } else LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 8.dp),
            content = allItems(pagingItems, model)
        )

        // The buttons are emitted after the list in the same content, so they draw above it.
        if (model.directoryType == "StocksController") {
            FAB({
                // The map button only posts ShowStockOnMapNeeded with an empty parameter; whatever
                // listens on eventBus performs the action.
                eventBus.notifyDirectoryListener(
                    Events.ShowStockOnMapNeeded,
                    Events.EmptyParam()
                )
            }, {
                eventBus.notifyDirectoryListener(
                    Events.AddStockButtonClicked,
                    Events.EmptyParam()
                )
            })
        }
    }

    @Composable
    private fun FAB(onMapClick: () -> Unit, onAddClick: () -> Unit) {
        // Full-size column arranged Bottom and End puts the buttons in the bottom-right corner,
        // with the map button above the add button.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.End
        ) {
            // Each button sits in a 72dp cell padded 9dp from the right and 8dp from the bottom.
            Row(
                modifier = Modifier
                    .width(72.dp)
                    .height(72.dp)
                    .width(1.dp)
                    .padding(start = 0.dp, top = 0.dp, end = 9.dp, bottom = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Bottom
            ) {
                FloatingActionButton(
                    onClick = { onMapClick() },
                    content = {
                        Icon(
                            painter = rememberVectorPainter(ImageVector.vectorResource(R.drawable.ic_view_map_white)),
                            contentDescription = stringResource(R.string.map_contents_description),
                            tint = colorResource(id = R.color.iconTint)
                        )
                    }
                )
            }

            // The add button appears only when Stock.addingEnabled() returns true; the map button
            // always appears.
            if (Stock.addingEnabled()) {
                Row(
                    modifier = Modifier
                        .width(72.dp)
                        .height(72.dp)
                        .width(1.dp)
                        .padding(start = 0.dp, top = 0.dp, end = 9.dp, bottom = 8.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Bottom
                ) {
                    FloatingActionButton(
                        onClick = { onAddClick() },
                        content = {
                            Icon(
                                painter = rememberVectorPainter(ImageVector.vectorResource(R.drawable.ic_add_white_24dp)),
                                contentDescription = stringResource(R.string.add_item),
                                tint = colorResource(id = R.color.iconTint)
                            )
                        }
                    )
                }
            }
        }
    }
}
