/*
 * Shows a paged list of crop piles inside a Compose view hosted by a fragment, either unrestricted
 * or narrowed to one crop field when the view model holds a crop field id. The fragment sets the
 * activity title, builds the Compose tree and adds a filter toggle to the options menu. The view
 * model keeps the field id, date range, filter selections and paging flow. Every filter change
 * writes the selections into the view model and calls loadData with the view lifecycle owner, and
 * the list composable collects the resulting flow.
 */
package ru.beltarel.agrohistory.frg.croppile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.compose.collectAsLazyPagingItems
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import kotlinx.coroutines.flow.Flow
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FiltersPanel
import ru.beltarel.agrohistory.obj.CropPile

class CropPileListFragment : Fragment() {
    private val vm by viewModels<CropPileListViewModel>()

    companion object {
        // A null fieldId is stored as a null string under "arg_field_id", so the same bundle key
        // is always present.
        fun newInstance(fieldId: String? = null): CropPileListFragment {
            val f = CropPileListFragment()
            f.arguments = Bundle().apply {
                putString("arg_field_id", fieldId)
            }
            return f
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // With a field id set, the title names that field and falls back to "?" when the view
        // model has no field or the field has no formatted name.
        if (vm.cropFieldId == null)
            activity?.setTitle(AgrohistoryApp.getStringRes(R.string.crop_pile_list_title))
        else {
            activity?.setTitle(
                AgrohistoryApp.getTextRes(
                    R.string.crop_piles_on_field,
                    vm.cropfield?.formattedName ?: "?"
                )
            )
        }
        return ComposeView(requireContext()).apply {
            // Disposing with the view tree lifecycle ties the composition to the fragment's view,
            // which can be destroyed and rebuilt while the fragment itself lives on the back
            // stack.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppCompatTheme {
                    CropPileListScreen()
                }
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Filter state lives in the view model and survives view recreation, so adapters are
        // created only when filters are on and none exist yet, keeping earlier selections.
        if (vm.filtersAreActive && vm.filterAdapters.isEmpty()) {
            vm.addFilters(viewLifecycleOwner)
        }
        // Registering against viewLifecycleOwner removes the provider when the view is destroyed,
        // so a rebuilt view does not add a second filters item.
        activity?.apply { addMenuProvider(object : MenuProvider {
            private var filtersMenu: MenuItem? = null
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                filtersMenu = menu.add(R.string.filters).apply {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                filtersMenu?.setIcon(if (vm.filtersAreActive) R.drawable.ic_filter_on else R.drawable.ic_filter_off)
            }
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                if (menuItem == filtersMenu) {
                    // Turning filters on with existing adapters does no reload, because turning
                    // them off has already cleared every selection and reloaded.
                    vm.filtersAreActive = !vm.filtersAreActive
                    filtersMenu?.setIcon(if (vm.filtersAreActive) R.drawable.ic_filter_on else R.drawable.ic_filter_off)
                    if (vm.filtersAreActive && vm.filterAdapters.isEmpty()) {
                        vm.addFilters(viewLifecycleOwner)
                    }
                    else if (!vm.filtersAreActive) {
                        // All three selections are reset to the empty string and the adapters
                        // unchecked, so the panel and the query agree when filters are shown
                        // again.
                        vm.filteredFields = ""
                        vm.filteredUsers = ""
                        vm.filteredStatuses = ""
                        vm.filterAdapters.forEach { it.setCheckedItems(listOf()) }
                        vm.loadData(viewLifecycleOwner)
                    }
                    // Returning true consumes only the filters item; any other item returns false
                    // so other menu providers can handle it.
                    return true
                }
                return false
            }
        }, viewLifecycleOwner)
        }
        // Every creation of the view starts a load, passing true here, unlike the reloads
        // triggered by filter changes.
        vm.loadData(viewLifecycleOwner, true)
    }

    /**
     * Only DateRange gets the parameter vm; Filters and CropPileList read the fragment's own vm
     * property.
     */
    @Composable
    fun CropPileListScreen(vm: CropPileListViewModel = viewModel()) {
        Box() {
            Column(modifier = Modifier.fillMaxWidth()) {
                DateRange(vm)
                if (vm.filtersAreActive) Filters()
                CropPileList(vm.cropPilesFlow)
            }
            // The map and add buttons appear only in the unrestricted list, not when a single
            // field is shown.
            if (vm.cropFieldId == null) {
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    Box() {
                        FloatingActionButton(
                            onClick = CropPileListMapAction(vm, this@CropPileListFragment),
                            modifier = Modifier.size(56.dp),
                            shape = CircleShape
                        ) {
                            CropPileListFragmentMapIcon()
                        }
                    }
                    // The add button follows CropPile.addingEnabled(), the same check that decides
                    // the empty-list hint below.
                    if (CropPile.addingEnabled()) {
                        Box() {
                            FloatingActionButton(
                                onClick = {
                                    val fragment = CropPileFragment.newInstance(0, null)
                                    (activity as MainActivity?)?.setCurrentFragment(fragment, true, null)
                                },
                                modifier = Modifier.size(56.dp),
                                shape = CircleShape
                            ) {
                                CropPileListFragmentAddIcon()
                            }
                        }
                    }
                }
            }
        }
    }
    @Composable
    fun Filters() {
        FiltersPanel(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(AgrohistoryApp.getColorRes(R.color.textColorLight))),
            filterAdapters = vm.filterAdapters,
            onItemsChecked = { index, data ->
                when (index) {
                    // The index follows the order of vm.filterAdapters: 0 is fields, 1 users, 2
                    // statuses. Selections ["a", "b"] become "a,b", and no selection gives "",
                    // matching the cleared state. Any other index changes nothing but still
                    // triggers a reload.
                    0 -> vm.filteredFields = data.joinToString(",")
                    1 -> vm.filteredUsers = data.joinToString(",")
                    2 -> vm.filteredStatuses = data.joinToString(",")
                }
                vm.loadData(viewLifecycleOwner)
            }
        )
    }
    @Composable
    fun DateRange(vm: CropPileListViewModel) {
        // Fully qualified so the call reaches the util composable rather than this member of the
        // same name.
        ru.beltarel.agrohistory.util.DateRange(
            startDate = vm.dateStart,
            endDate = vm.dateEnd,
            onStartDateChanged = CropPileListDateStartChange(vm, this),
            onEndDateChanged = CropPileListDateEndChange(vm, this),
        )
    }

    @Composable
    fun CropPileList(pagingFlow: Flow<PagingData<CropPile>>?) {
        // A null flow leaves lazyPagingItems null; itemCount then compares as null, not 0, so
        // neither empty message fires and the LazyColumn branch runs with null items.
        val lazyPagingItems = pagingFlow?.collectAsLazyPagingItems()
        // An empty message is shown only once the refresh has stopped loading and produced zero
        // items, so the list stays in place during the first load instead of flashing the empty
        // text.
        if (vm.cropFieldId != null && lazyPagingItems?.loadState?.refresh != LoadState.Loading && lazyPagingItems?.itemCount == 0) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(id = R.string.no_crop_piles_on_field),
                    color = colorResource(id = R.color.textColorDark),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
            }
        }
        else if (vm.cropFieldId == null && lazyPagingItems?.loadState?.refresh != LoadState.Loading && lazyPagingItems?.itemCount == 0) {
            // The unrestricted empty state differs from the per-field one by an extra hint about
            // adding piles.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ){
                Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    Text(
                        text = stringResource(id = R.string.no_crop_piles),
                        color = colorResource(id = R.color.textColorDark),
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center
                    )
                    // The hint appears only when adding is enabled, so it never points at an add
                    // button that is hidden.
                    if (CropPile.addingEnabled()) {
                        Text(
                            text = stringResource(id = R.string.crop_pile_add_hint),
                            color = colorResource(id = R.color.textColorDark),
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        } else {
            // Rows come from CropPileListContent, given the paging items and this composable's
            // scope.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 8.dp),
                content = CropPileListContent(lazyPagingItems, this)
            )
        }
    }

}
