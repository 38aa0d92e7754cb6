/*
 * A fragment that shows a paged list of fitans, of control acts, or of the fitans for one crop
 * pile, chosen by its arguments, plus a Compose tab of recommendations in plain fitans mode. The
 * nested ViewModel reads the arguments and the saved date and filter state from its
 * SavedStateHandle. Its loadData builds new paging and list LiveData for the current mode, and the
 * fragment attaches observers to them through displayFitans and observeUnfilteredLists. Any reload
 * must first remove the observers from the old LiveData, because loadData replaces those objects.
 * The unfiltered lists feed the filter panel, whose options narrow each other and are rebuilt
 * under a mutex, while the filtered list feeds the map button.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Toast
import android.widget.Toast.LENGTH_LONG
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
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
import androidx.compose.material.Icon
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.liveData
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.accompanist.themeadapter.appcompat.AppCompatTheme
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.AgrohistoryApp.Companion.currentUser
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.adapters.CropfieldFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.CultureFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.LayerFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserFilterSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentCropfieldFitanListBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.commons.FiltersPanel
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeFitanGroups
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeFitans
import ru.beltarel.agrohistory.obj.BaseFitan
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.ControlActLite
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.FitanLite
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.Recommendation
import ru.beltarel.agrohistory.util.DateDialog
import ru.beltarel.agrohistory.util.InventoryListItem
import ru.beltarel.agrohistory.util.formatDateRange
import ru.beltarel.agrohistory.util.showTapTargetToolbarOnce
import ru.beltarel.agrohistory.util.toDateString
import ru.beltarel.agrohistory.util.toDateTimeStringNonNull
import ru.beltarel.agrohistory.util.toIsoString
import ru.beltarel.agrohistory.util.twoColoredParamValuePlain
import ru.beltarel.agrohistory.util.twoColoredValues
import ru.beltarel.agrohistory.util.colorToHtmlHex

class FitAnListFragment : Fragment() {

    /**
     * Created through viewModels(), so it outlives view recreation and configuration changes; its
     * SavedStateHandle is seeded from the fragment arguments written by newInstance, which is how
     * the field id, control act flag and crop pile reach it.
     */
    internal val vm: FitanListFragmentViewModel by viewModels()

    /**
     * Backing reference for the view binding; it holds a value only between onCreateView and
     * onDestroyView.
     */
    private var _binding: FragmentCropfieldFitanListBinding? = null
    /**
     * Throws if read outside that window, for example from a callback that fires after
     * onDestroyView.
     */
    private val binding get() = _binding!!
    /**
     * Built once in onCreate rather than per view, so the same adapter is attached to each new
     * RecyclerView after the view is recreated.
     */
    private lateinit var fitAnListAdapter: FitanPagingAdapter
    /**
     * Set in onCreateView from the host activity; while it is null the calls made through it are
     * skipped.
     */
    private var mainActivity: MainActivity? = null
    /**
     * Filter panel bound to the view with id viewFitanFilters; it is recreated in every
     * onViewCreated and read by the menu item and the filter callbacks.
     */
    var filters: FiltersPanel? = null
    /**
     * Evaluated on first access only, which happens when the add button is tapped in control act
     * mode; the result is then kept for the fragment's lifetime.
     */
    private val hasTemplates: Boolean by lazy { FitAnTemplatesCheck() }

    /**
     * Latest filtered list from fitansLiveData; the map button hands it to the map mode, so the
     * map shows the same records as the list.
     */
    private var currentFitanList = listOf<FitanLite>()
    /**
     * Unfiltered fitans for the current scope and dates; the filter option builders read it so
     * that they offer only values that occur in the data.
     */
    private var allFitanList = listOf<FitanLite>()
    /**
     * Unfiltered control acts, the counterpart of allFitanList in control act mode; in the other
     * modes its LiveData is never built, so it stays empty.
     */
    private var allControlActList = listOf<ControlActLite>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Needed for onCreateOptionsMenu to be called, which adds the filter toggle.
        setHasOptionsMenu(true)
        // Tapping a row opens the add screen with first argument 1 and the tapped record, while
        // showFitanAddFragment passes 0 and no record; the control act flag is passed along so the
        // screen opens in the same mode.
        fitAnListAdapter = FitanPagingAdapter(vm.field) { fitan ->
            val fragment = FitAnAddFragment.newInstance(
                1,
                fitan,
                null,
                null,
                false,
                vm.isControlActs
            )
            // Goes through the app-wide activity reference rather than mainActivity, so it does
            // not depend on the view having been created.
            AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A null activity gives null here; an activity of another type makes the cast throw.
        mainActivity = activity as MainActivity?

        mainActivity?.setTitle(
            when {
                // The title branches are checked in order: control act mode wins even when a field
                // is also given, then the crop pile, then the list over all fields, and only then
                // the per-field title; a crop pile without a name shows a question mark.
                vm.isControlActs -> AgrohistoryApp.getStringRes(R.string.menuControlActs)
                vm.cropPile != null -> AgrohistoryApp.getStringRes(R.string.crop_pile_inspections, vm.cropPile?.name ?: "?")
                vm.field == null -> AgrohistoryApp.getStringRes(R.string.menuFitoanalyzes)
                else -> AgrohistoryApp.getStringRes(if (AgrohistoryApp.isGardening) R.string.gardening_fitan_list_title else R.string.fitan_list_title, vm.field?.title)
            }
        )

        _binding = FragmentCropfieldFitanListBinding.inflate(inflater, container, false)

        // The recommendations tab is composed only in plain fitans mode; in control act and crop
        // pile modes it is hidden later together with the tabs.
        if (!vm.isControlActs && vm.cropPile == null) {
            binding.recommendationsList.apply {
                // Disposes the composition when the view tree's lifecycle is destroyed, so the
                // Compose content is released with the fragment view rather than with the
                // fragment.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
                // AppCompatTheme lets the Compose content take the colors and typography of the
                // surrounding AppCompat theme.
                setContent {
                    AppCompatTheme {
                        RecommendationsTab()
                    }
                }
            }
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both date labels open a picker; a picked date is stored in the ViewModel and all lists
        // are reloaded through refreshDate.
        binding.dateRange.textViewDateBeg.setOnClickListener { showDateDialogBeg() }
        binding.dateRange.textViewDateEnd.setOnClickListener { showDateDialogEnd() }
        // Filled from the ViewModel, so dates restored from the saved state show up after
        // recreation.
        binding.dateRange.textViewDateBeg.text = vm.startDate.toDateString()
        binding.dateRange.textViewDateEnd.text = vm.endDate.toDateString()

        // The date pickers are shown only when neither a field nor a crop pile scopes the list;
        // the per-field and crop pile fitan queries take no date arguments.
        binding.dateRange.root.visibility =
            if (vm.field == null && vm.cropPile == null) VISIBLE else GONE
        // viewSpacer1 is nullable in the binding, so it exists only in some layout variants; where
        // present it follows the visibility of the date range.
        binding.viewSpacer1?.let {
            it.visibility =
                if (binding.dateRange.root.visibility == VISIBLE) VISIBLE else GONE
        }

        val layoutManager = LinearLayoutManager(mainActivity)
        // In landscape the list scrolls horizontally, in portrait vertically; the choice is made
        // once per view creation.
        layoutManager.orientation =
            if (mainActivity?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE)
                LinearLayoutManager.HORIZONTAL
            else
                LinearLayoutManager.VERTICAL

        binding.rvCropfieldFitAnList.layoutManager = layoutManager
        binding.rvCropfieldFitAnList.adapter = fitAnListAdapter
        fitAnListAdapter.snapshot()
        // Runs on every load state change of the paging adapter.
        fitAnListAdapter.addLoadStateListener {
            // The list counts as empty only once the source refresh is idle and the append side
            // has reached its end; while anything is still loading the list stays visible and the
            // hint hidden, so the hint does not flash during the first load.
            if (it.source.refresh is LoadState.NotLoading && it.append.endOfPaginationReached) {
                // With zero items the list is hidden and the hint appears, except in crop pile
                // mode, where no hint text is built.
                if (fitAnListAdapter.itemCount < 1) {
                    binding.rvCropfieldFitAnList.visibility = GONE
                    if (vm.cropPile == null) {
                        binding.tvAddFitanHint.visibility = VISIBLE
                    }
                } else {
                    binding.rvCropfieldFitAnList.visibility = VISIBLE
                    binding.tvAddFitanHint.visibility = GONE
                }
            } else {
                binding.rvCropfieldFitAnList.visibility = VISIBLE
                binding.tvAddFitanHint.visibility = GONE
            }
        }

        binding.fabAddFitan.setOnClickListener {
            // Control act mode needs templates first; without any, a long toast is shown and
            // nothing opens.
            if (vm.isControlActs) {
                if (!hasTemplates) {
                    Toast.makeText(
                        context,
                        R.string.control_act_templates_necessary,
                        LENGTH_LONG
                    ).show()
                } else {
                    showFitanAddFragment()
                }
            } else {
                // When GPS is obligatory for the current user, opening the add screen is deferred
                // to the callback of ensureGpsIsOn.
                if (currentUser.gpsIsObligatory()) {
                    MapManager.ensureGpsIsOn(requireActivity()) {
                        showFitanAddFragment()
                    }
                } else {
                    showFitanAddFragment()
                }
            }
        }
        // Keeps the button above the list and tab content in drawing order.
        binding.fabAddFitan.bringToFront()
        // Hidden in crop pile mode and whenever adding the current record type is disabled; for
        // example a control act list with ControlAct.addingEnabled() false hides it even when
        // fitans may be added.
        binding.fabAddFitan.visibility = when {
            vm.cropPile != null ||
                    (vm.isControlActs && !ControlAct.addingEnabled() || (!vm.isControlActs && !Fitoanalyze.addingEnabled()))
                -> GONE
            else -> VISIBLE
        }

        // The map button exists only for fitans outside gardening mode.
        if (!AgrohistoryApp.isGardening && !vm.isControlActs) {
            binding.fabShowFitans.setOnClickListener {
                // The map state is captured before the mode changes and is handed to
                // setCurrentFragment together with the map fragment.
                val state = AgrohistoryApp.mapManager.state
                // A list scoped to one field opens the per-field fitan mode, otherwise the grouped
                // mode is used; both get currentFitanList, the filtered list.
                if (vm.field != null) {
                    AgrohistoryApp.mapManager.doChangeMode(MapModeFitans(vm.field, currentFitanList))
                } else {
                    AgrohistoryApp.mapManager.doChangeMode(MapModeFitanGroups(currentFitanList))
                }
                mainActivity?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, state)
            }
            binding.fabShowFitans.bringToFront()
        } else {
            binding.fabShowFitans.visibility = GONE
        }

        // Cleared so that the first createFilters after view creation rebuilds all four filters
        // instead of skipping one.
        vm.lastSelectedFilterIndex = null
        filters = FiltersPanel(view.findViewById(R.id.viewFitanFilters)).apply {
            // Runs when the user changes the selection of one filter. Each early return compares
            // the new selection with the one stored in the ViewModel as sets, so re-confirming the
            // same items or changing only their order does not reload; picking users A and B after
            // B and A returns at once.
            setOnFilterChanged { index ->
                if (index == FILTER_INDEX_FIELD &&
                    vm.filteredCropfields.toSet() == this@FitAnListFragment.filters?.getFilterResults(index, true)?.toSet()
                ) {
                    return@setOnFilterChanged
                } else if (index == FILTER_INDEX_USER &&
                    vm.filteredUsers.toSet() == this@FitAnListFragment.filters?.getFilterResults(index, true)?.toSet()
                ) {
                    return@setOnFilterChanged
                } else if (index == FILTER_INDEX_CULTURE &&
                    vm.filteredCultures.toSet() == this@FitAnListFragment.filters?.getFilterResults(index, true)?.toSet()
                ) {
                    return@setOnFilterChanged
                } else if (index == FILTER_INDEX_LAYER &&
                    vm.filteredLayers.toSet() == this@FitAnListFragment.filters?.getFilterResults(index, true)?.toSet()
                ) {
                    return@setOnFilterChanged
                }
                // Remembered so that createFilters leaves this filter's adapter in place and only
                // narrows the other filters to options that fit the new selection.
                vm.lastSelectedFilterIndex = index
                // Copies just the changed filter's selection into the ViewModel before loadData
                // reads it.
                this@FitAnListFragment.getFilterResults(index)
                // loadData replaces these LiveData objects, so observers on the old ones are
                // removed first; otherwise the old queries would go on submitting data to the
                // adapter and the map list.
                vm.pagedLiveData()?.removeObservers(viewLifecycleOwner)
                vm.fitansLiveData?.removeObservers(viewLifecycleOwner)
                // false keeps the unfiltered lists and their observers, since those lists do not
                // depend on the filter selection and the filter options stay based on the full
                // data.
                vm.loadData(false)
                // Attaches observers to the newly built paged and filtered LiveData.
                this@FitAnListFragment.displayFitans()
                // Rebuilds the other filters' options, because narrowing one filter changes which
                // values the remaining filters can offer.
                viewLifecycleOwner.lifecycleScope.launch {
                    createFilters()
                }
            }
        }
        // The empty-list hint is assembled only outside crop pile mode, matching the load state
        // listener, which never shows it there.
        if (vm.cropPile == null) {
            // The base message depends on the mode; further sentences are appended below according
            // to permissions and sync preferences.
            var hint = AgrohistoryApp.getStringRes(
                when {
                    vm.isControlActs -> R.string.control_acts_not_found
                    vm.field == null -> R.string.fitans_not_found
                    else -> R.string.fitans_for_field_not_found
                }
            )
            // Add hints are appended only when adding is allowed for the current record type.
            if (!vm.isControlActs && Fitoanalyze.addingEnabled())
                hint += AgrohistoryApp.getStringRes(R.string.fitan_add_hint)
            if (vm.isControlActs && ControlAct.addingEnabled())
                hint += AgrohistoryApp.getStringRes(R.string.control_act_add_hint)
            // A sync hint is appended when the matching preference is false or absent, since both
            // reads default to false.
            if (!vm.isControlActs && !AgrohistoryApp.prefs.getBoolean("fitan_sync_date", false))
                hint += AgrohistoryApp.getStringRes(R.string.fitan_sync_needed_receive)
            if (vm.isControlActs && !AgrohistoryApp.prefs.getBoolean("do_sync_control_acts", false))
                hint += AgrohistoryApp.getStringRes(R.string.control_acts_sync_needed_receive)
            binding.tvAddFitanHint.text = hint
        }

        // Control act and crop pile modes have no recommendations tab, so the tab bar and its
        // content are hidden.
        if (vm.isControlActs || vm.cropPile != null) {
            binding.tabs.visibility = GONE
            binding.recommendationsList.visibility = GONE
        }

        binding.tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Position 0 shows the fitans list and position 1 the recommendations; any other
            // position, including null, hides both.
            private fun setTabsContentVisibility(tabPosition: Int?) {
                binding.fitansListLayout.visibility = if (tabPosition == 0) VISIBLE else GONE
                binding.recommendationsList.visibility = if (tabPosition == 1) VISIBLE else GONE
            }

            // The position goes to the ViewModel, whose setter writes it to the saved state, so
            // the tab survives recreation; a null tab is stored as 0.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                setTabsContentVisibility(tab?.position)
                vm.selectedTab = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Needed because selectTab below, called on the tab that is already selected, reports
            // a reselection rather than a selection; without this the visibility for a saved tab 0
            // would never be applied.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                setTabsContentVisibility(tab?.position)
            }
        })

        // Restores the saved tab; the listener is attached first so that this call applies the
        // matching visibility.
        binding.tabs.selectTab(binding.tabs.getTabAt(vm.selectedTab))

        // By precedence this reads as control acts with reading disabled, or fitans with reading
        // disabled; then a message replaces the list and nothing is loaded or observed.
        if (vm.isControlActs && !ControlAct.readingEnabled() || !vm.isControlActs && !Fitoanalyze.readingEnabled()) {
            binding.tvFitansDisabled.visibility = VISIBLE
            if (vm.isControlActs) {
                binding.tvFitansDisabled.setText(R.string.control_acts_disabled)
            } else {
                binding.tvFitansDisabled.setText(R.string.fitans_disabled)
            }
            binding.fabShowFitans.visibility = GONE
        } else {
            // Otherwise the data is loaded or reattached in the view's lifecycle scope, so the
            // work is cancelled together with the view.
            viewLifecycleOwner.lifecycleScope.launch {
                // When filters were saved as active, their adapters are built before the panel is
                // shown.
                if (vm.filtersAreActive) {
                    createFilters()
                    filters?.show()
                }
                // A null paged LiveData means loadData has not yet run in this ViewModel, so a
                // full load starts; after a configuration change the ViewModel still holds its
                // LiveData and only the observers are reattached to it.
                if (vm.pagedLiveData() == null) {
                    refreshDate()
                } else {
                    observeUnfilteredLists()
                    displayFitans()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first keeps the filter item from being added a second time when the menu is
        // rebuilt.
        menu.clear()
        // No filter item in gardening mode or when reading the current record type is disabled.
        if (AgrohistoryApp.isGardening) return
        if (vm.isControlActs && !ControlAct.readingEnabled() || !vm.isControlActs && !Fitoanalyze.readingEnabled()) return

        val filterItem = menu.add(R.string.filters).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // The icon reflects whether the panel is active when the menu is built; while filters
            // is still null it shows the off state.
            setIcon(if (filters?.isActive() == true) R.drawable.ic_filter_on else R.drawable.ic_filter_off)
            // The listener returns true at once while the toggle and reload continue in the
            // coroutine.
            setOnMenuItemClickListener { menuItem ->
                viewLifecycleOwner.lifecycleScope.launch { FilterMenuToggle(this@FitAnListFragment, menuItem)() }
                true
            }
        }

        showTapTargetToolbarOnce(
            filterItem.itemId,
            R.string.tap_target_filters_title,
            R.string.tap_target_filters,
            "FitAnListFragment_filters"
        )
    }

    /**
     * Rebuilds the filter adapters that apply to the current mode. Several coroutines call it
     * (filter changes, both unfiltered list observers, reloads), and the mutex lets each rebuild
     * finish before the next begins; the finally block releases it even if building an adapter
     * throws. Mutex is not reentrant, so nothing inside may call createFilters again.
     */
    suspend fun createFilters() {
        vm.activeFiltersListsMutex.lock()
        try {
            // Field and culture filters apply only to the fitans list over all fields.
            if (!vm.isControlActs && vm.field == null && vm.cropPile == null) {
                addCropfieldsFilter()
                addCulturesFilter()
            }

            if (!Fitoanalyze.accessOnlyMine() || vm.isControlActs) { // проверяем для сельхоз данных
                addUsersFilter()
            }

            // Layers are filtered only in control act mode.
            if (vm.isControlActs) {
                addLayersFilter()
            }
        } finally {
            vm.activeFiltersListsMutex.unlock()
        }
    }

    /**
     * Copies panel selections into the ViewModel; index -1 copies every filter, any other index
     * only that filter.
     */
    private fun getFilterResults(index: Int) {
        if (index == -1 || index == FILTER_INDEX_FIELD) {
            var selectedCropfieldIds = filters?.getFilterResults(FILTER_INDEX_FIELD, true) ?: arrayOf()
            if (selectedCropfieldIds.isEmpty()) { // Если пользователь не выбрал участки, то отображаем те, к которым разрешен доступ
                // For example, a user who selected nothing and whose allowed features map to
                // cached cropfields X and Y gets X and Y stored; a feature without a cached
                // cropfield yields an empty string and is dropped by the filter below.
                selectedCropfieldIds = currentUser.allowedFeaturesAsList.map {
                    AgrohistoryApp.objectsCache.getCropfieldByFeatureId(it)?.cropfieldId ?: ""
                }.filter { it.isNotEmpty() }.toTypedArray()
            }
            vm.filteredCropfields = selectedCropfieldIds
        }
        // For fitans limited to the user's own records the user selection is not copied, so
        // filteredUsers keeps the current user's id set by the ViewModel.
        if ((index == -1 || index == FILTER_INDEX_USER) && (!Fitoanalyze.accessOnlyMine() || vm.isControlActs)) { // проверяем для сельхоз данных
            vm.filteredUsers = filters?.getFilterResults(FILTER_INDEX_USER, true) ?: arrayOf()
        }
        if (index == -1 || index == FILTER_INDEX_CULTURE) {
            vm.filteredCultures = filters?.getFilterResults(FILTER_INDEX_CULTURE, true) ?: arrayOf()
        }
        if (index == -1 || index == FILTER_INDEX_LAYER) {
            vm.filteredLayers = filters?.getFilterResults(FILTER_INDEX_LAYER, true) ?: arrayOf()
        }
    }

    /**
     * Field options come from the unfiltered fitans that pass the user and culture filters, one
     * per feature id, resolved through the objects cache. With the user filter active on user A,
     * only fields where A has fitans are offered. The field filter itself is not applied, so its
     * own options do not shrink to the current selection. When filters is null, the comparison
     * with false fails and each condition falls back to the contains check.
     */
    private fun getCropfieldAvailableOptions() = allFitanList
        .filter {
            (filters?.filterIsActive(FILTER_INDEX_USER) == false || vm.filteredUsers.contains(it.userId)) &&
                    (filters?.filterIsActive(FILTER_INDEX_CULTURE) == false || vm.filteredCultures.contains(it.cultureId))
        }
        .distinctBy { it.featureId }
        .mapNotNull { AgrohistoryApp.objectsCache.getCropfieldWithStyleSimpleByFeatureId(it.featureId) }

    /**
     * In control act mode users come from control acts that pass the layer filter, otherwise from
     * fitans that pass the field and culture filters; after deduplication by user id, records
     * without a user object are dropped.
     */
    private fun getUserAvailableOptions() =
        if (vm.isControlActs)
            allControlActList
                .filter {
                    filters?.filterIsActive(FILTER_INDEX_LAYER) == false || vm.filteredLayers.contains(it.layerId)
                }
                .distinctBy { it.userId }
                .mapNotNull { it.user }
        else
            allFitanList
                .filter {
                    (filters?.filterIsActive(FILTER_INDEX_FIELD) == false || vm.filteredCropfields.contains(it.fieldObj?.guid)) &&
                            (filters?.filterIsActive(FILTER_INDEX_CULTURE) == false || vm.filteredCultures.contains(it.cultureId))
                }
                .distinctBy { it.userId }
                .mapNotNull { it.user }

    /**
     * Culture options come from unfiltered fitans that pass the field and user filters, one per
     * culture id, looked up in culturesData; ids missing there are dropped.
     */
    private fun getCultureAvailableOptions() = allFitanList
        .filter {
            (filters?.filterIsActive(FILTER_INDEX_FIELD) == false || vm.filteredCropfields.contains(it.fieldObj?.guid)) &&
                    (filters?.filterIsActive(FILTER_INDEX_USER) == false || vm.filteredUsers.contains(it.userId))
        }
        .distinctBy { it.cultureId }
        .mapNotNull { AgrohistoryApp.objectsCache.culturesData[it.cultureId] }

    /**
     * Layer options come from control acts that pass the user filter; a layer is offered only if
     * it is among the current user's layers.
     */
    private fun getLayerAvailableOptions() = allControlActList
        .filter {
            filters?.filterIsActive(FILTER_INDEX_USER) == false || vm.filteredUsers.contains(it.userId)
        }
        .distinctBy { it.layerId }
        .mapNotNull { controlActLite -> currentUser.layers.firstOrNull { it.layerId == controlActLite.layerId } }

    private fun addCropfieldsFilter() {
        // Skipped when this is the filter the user just changed, so its adapter and selection stay
        // as the user left them.
        if (vm.lastSelectedFilterIndex == FILTER_INDEX_FIELD) return
        // This adapter also gets the view lifecycle owner, unlike the other filter adapters.
        val adapter = CropfieldFilterSpinnerAdapter.createInstance(getCropfieldAvailableOptions().toMutableSet(), viewLifecycleOwner)
        // The stored selection is handed back as the preselection; an empty one is passed as null.
        filters?.putFilterAdapter(
            FILTER_INDEX_FIELD,
            adapter,
            vm.filteredCropfields.ifEmpty { null })
    }

    private fun addUsersFilter() {
        if (vm.lastSelectedFilterIndex == FILTER_INDEX_USER) return
        // The label depends on the mode: users for control acts, performers for fitans.
        val adapter = UserFilterSpinnerAdapter.createInstance(getUserAvailableOptions().toMutableSet(),
            AgrohistoryApp.getStringRes(if (vm.isControlActs) R.string.users else R.string.performers))
        filters?.putFilterAdapter(
            FILTER_INDEX_USER,
            adapter,
            vm.filteredUsers.ifEmpty { null })
    }

    /**
     * Same pattern as addCropfieldsFilter, with culture options and the stored culture selection.
     */
    private fun addCulturesFilter() {
        if (vm.lastSelectedFilterIndex == FILTER_INDEX_CULTURE) return
        val adapter =
            CultureFilterSpinnerAdapter.createInstance(getCultureAvailableOptions().toMutableSet())
        filters?.putFilterAdapter(
            FILTER_INDEX_CULTURE,
            adapter,
            vm.filteredCultures.ifEmpty { null })
    }

    /**
     * Same pattern for layers, used only in control act mode.
     */
    private fun addLayersFilter() {
        if (vm.lastSelectedFilterIndex == FILTER_INDEX_LAYER) return
        val adapter = LayerFilterSpinnerAdapter.createInstance(getLayerAvailableOptions().toMutableSet())
        filters?.putFilterAdapter(
            FILTER_INDEX_LAYER,
            adapter,
            vm.filteredLayers.ifEmpty { null })
    }

    /**
     * Opens the add screen with first argument 0 and no record; the feature id is the cropfield's
     * feature id or the gardening section's id, and null when the list covers all fields.
     */
    fun showFitanAddFragment() {
        val featureId = if (vm.field is Cropfield) (vm.field as Cropfield).featureId
        else (vm.field as? GardeningSection)?.id
        val fragment = FitAnAddFragment.newInstance(
            0,
            null,
            null,
            featureId,
            false,
            vm.isControlActs
        )
        mainActivity?.setCurrentFragment(fragment, true, null)
    }

    /**
     * Attaches observers to whatever LiveData loadData built last; callers remove the observers
     * from earlier LiveData first, otherwise both would feed the adapter.
     */
    fun displayFitans() {
        vm.pagedLiveData()?.observe(viewLifecycleOwner) {
            // pagedLiveData() yields one of three PagingData types depending on the mode, so the
            // value is cast to the common BaseFitan paging type the adapter takes.
            fitAnListAdapter.submitData(viewLifecycleOwner.lifecycle, it as PagingData<BaseFitan>)
        }

        // The filtered list only feeds the map button, which gardening mode does not have.
        if (!AgrohistoryApp.isGardening) {
            vm.fitansLiveData?.observe(viewLifecycleOwner) {
                currentFitanList = it
                // The map button, disabled in refreshDate, becomes usable once the first filtered
                // list arrives.
                binding.fabShowFitans.isEnabled = true
            }
        }
    }

    /**
     * Each emission of an unfiltered list replaces the stored copy and rebuilds the filter options
     * from it; in each mode one of the two LiveData is null and is skipped.
     */
    private fun observeUnfilteredLists() {
        vm.fitansAllLiveData?.observe(viewLifecycleOwner) {
            allFitanList = it
            viewLifecycleOwner.lifecycleScope.launch {
                createFilters()
            }
        }
        vm.controlActsAllLiveData?.observe(viewLifecycleOwner) {
            allControlActList = it
            viewLifecycleOwner.lifecycleScope.launch {
                createFilters()
            }
        }
    }

    /**
     * Full reload, used on the first load and whenever a date changes.
     */
    fun refreshDate() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Disabled so the map cannot be opened with the list of the previous range before the
            // new one arrives.
            binding.fabShowFitans.isEnabled = false
            // All four observers are removed because loadData(true) replaces every LiveData, the
            // unfiltered ones included.
            vm.pagedLiveData()?.removeObservers(viewLifecycleOwner)
            vm.fitansLiveData?.removeObservers(viewLifecycleOwner)
            vm.fitansAllLiveData?.removeObservers(viewLifecycleOwner)
            vm.controlActsAllLiveData?.removeObservers(viewLifecycleOwner)
            // The pagers and LiveData are built off the main thread; the observers are attached
            // only after loadData returns, back in the lifecycle scope's main context.
            withContext(Dispatchers.Default) {
                vm.loadData(true)
            }
            observeUnfilteredLists()
            // Reset so that the createFilters calls triggered by the new unfiltered lists rebuild
            // every filter.
            vm.lastSelectedFilterIndex = null
            displayFitans()
        }
    }

    private fun showDateDialogBeg() {
        // The callback stores the date, which the setter also writes to the saved state, updates
        // the label and reloads every list.
        DateDialog(activity, vm.startDate) { date ->
            vm.startDate = date
            binding.dateRange.textViewDateBeg.text = vm.startDate.toDateString()
            refreshDate()
        }
    }

    /**
     * Mirror of showDateDialogBeg for the end of the range.
     */
    private fun showDateDialogEnd() {
        DateDialog(activity, vm.endDate) { date ->
            vm.endDate = date
            binding.dateRange.textViewDateEnd.text = vm.endDate.toDateString()
            refreshDate()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding with the view; the adapter and ViewModel stay with the fragment.
        _binding = null
    }

    /**
     * Stacks the recommendations list with an add button anchored bottom-end; the button appears
     * only when Fitoanalyze.addingEnabled() is true.
     */
    @Composable
    fun RecommendationsTab() {
        Box {
            RecommendationsList(vm.recommendationsFlow)
            if (Fitoanalyze.addingEnabled()) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(16.dp)
                ) {
                    // Opens RecommendationFragment with first argument 0 and no recommendation,
                    // while a tapped item opens it with 1 and that item.
                    FloatingActionButton(
                        onClick = {
                            val fragment = RecommendationFragment.newInstance(0, null)
                            (activity as MainActivity).setCurrentFragment(fragment, true, null)
                        },
                        shape = CircleShape,
                        modifier = Modifier
                            .size(56.dp)
                    ) { Icon(Icons.Filled.Add, contentDescription = null) }
                }
            }
        }
    }

    /**
     * Recomposes when loadData assigns a new flow, because recommendationsFlow is Compose state;
     * until then the flow is null and the column stays empty.
     */
    @Composable
    fun RecommendationsList(flow: Flow<PagingData<Recommendation>>?) {
        val lazyPagingItems = flow?.collectAsLazyPagingItems()
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Reading rows through get lets the paging library load further pages as rows come
            // into view; null placeholders produce no row.
            items(lazyPagingItems?.itemCount ?: 0) { index ->
                lazyPagingItems?.get(index)?.let { recommendation ->
                    RecommendationListItem(recommendation) {
                        (activity as MainActivity).setCurrentFragment(
                            RecommendationFragment.newInstance(1, it), true, null
                        )
                    }
                }
            }
        }
    }

    /**
     * Renders one recommendation: date, optional operations link, author, fields and culture,
     * recommended operation with its dates, a collapsible inventory list and the status, with a
     * chevron on the right. A tap outside the inner clickable parts calls onItemClicked.
     */
    @Composable
    fun RecommendationListItem(
        recommendation: Recommendation,
        onItemClicked: (Recommendation) -> Unit
    ) {
        // Colors are turned into hex strings because the two-colored text helpers take them as
        // text.
        val priColor = colorToHtmlHex(colorResource(id = R.color.textColorLight).toArgb())
        val secColor = colorToHtmlHex(colorResource(id = R.color.textColorDark).toArgb())
        // The expanded flag lives in remember, so it is kept only while the row stays composed;
        // scrolling the row out of the lazy column or recreating the view resets it to collapsed.
        var isExpanded by remember { mutableStateOf(false) }

        Row(
            modifier = Modifier
                .clickable { onItemClicked(recommendation) }
                .fillMaxWidth()
                .padding(start = 16.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = recommendation.date.toDateTimeStringNonNull(FormatStyle.MEDIUM),
                        modifier = Modifier.weight(1f),
                        color = colorResource(id = R.color.textColorDark),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )

                    // Only for status 1 or 3 is an extra link shown. It opens the
                    // recommendation's operations: the card of a single one, else their list.
                    if (recommendation.status == 1 || recommendation.status == 3) {
                        Text(
                            text = stringResource(R.string.agroper),
                            modifier = Modifier
                                .clickable(onClick = RecommendationOperationsOpen(recommendation, this@FitAnListFragment)),
                            color = colorResource(id = R.color.colorPrimary),
                            style = TextStyle(
                                fontSize = 16.sp,
                                textDecoration = TextDecoration.Underline,
                            )
                        )
                    }
                }
                // A missing author shows as a question mark.
                Text(
                    text = recommendation.author?.fullName ?: "?",
                    color = colorResource(id = R.color.textColorLight),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                // Field names and culture are joined as two colored parts, with a comma and space
                // closing the field names.
                Text(
                    twoColoredValues(
                        R.string.two_colored_values,
                        recommendation.fieldsNamesCompact + ", ",
                        secColor,
                        recommendation.cultureName,
                        priColor
                    ),
                    fontSize = 16.sp
                )

                // An empty range is not appended, so a recommendation without operation dates
                // shows just the operation name with no trailing comma.
                val operationsDatesRange =
                    formatDateRange(
                        recommendation.operationStartDate,
                        recommendation.operationEndDate
                    )
                Text(
                    twoColoredParamValuePlain(
                        stringResource(R.string.recommended_agroper_type),
                        recommendation.recommendedOperationName +
                                if (operationsDatesRange.isNotEmpty()) ", $operationsDatesRange" else ""
                    ),
                    fontSize = 14.sp
                )
                // Only this header toggles the inventory list; its own clickable takes the tap
                // before the outer row, so toggling does not open the recommendation.
                Row(
                    modifier = Modifier.clickable {
                        isExpanded = !isExpanded
                    },
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Text(
                        text = stringResource(R.string.inventory),
                        color = colorResource(id = R.color.textColorLight),
                        fontSize = 14.sp,
                    )

                    // The arrow points down when expanded and right when collapsed.
                    Icon(
                        contentDescription = "",
                        imageVector = ImageVector.vectorResource(
                            id = if (isExpanded) R.drawable.ic_arrow_down
                            else R.drawable.ic_arrow_right
                        ),
                        modifier = Modifier.size(18.dp),
                    )
                }
                if (isExpanded) {
                    Column(
                        modifier = Modifier.padding(start = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Dividers go only between inventories: three items get two dividers,
                        // after the first and the second. The last item is detected by identity,
                        // not equality.
                        recommendation.inventories.forEach {
                            InventoryListItem(it, true)
                            if (it !== recommendation.inventories.last()) Divider()
                        }
                    }
                }
                // The status text takes its color from the recommendation's statusColor resource.
                val recommendationStatusColor =
                    colorToHtmlHex(colorResource(id = recommendation.statusColor).toArgb())
                Text(
                    twoColoredValues(
                        R.string.two_colored_values_second_bold,
                        stringResource(R.string.status) + ": ",
                        null,
                        recommendation.statusName,
                        recommendationStatusColor
                    ),
                    fontSize = 14.sp
                )
            }
            Image(
                painter = painterResource(id = R.drawable.baseline_chevron_right_24),
                contentDescription = "view",
                colorFilter = ColorFilter.tint(colorResource(id = R.color.iconColor)),
                modifier = Modifier.padding(start = 8.dp)
            )
        }
    }

    /**
     * Keeps the list scope and the user's date, tab and filter choices in a SavedStateHandle so
     * they survive process death, and builds the LiveData and flows for the current mode. Each
     * setter writes the new value into the handle; the initializers set the backing field
     * directly, so a key is stored only after the first assignment.
     */
    class FitanListFragmentViewModel(
        private val state: SavedStateHandle
    ) : ViewModel() {
        /**
         * Read from the arguments newInstance writes; a missing field id stays null and a missing
         * control act flag becomes false.
         */
        val fieldId = state.get<String>(ARG_FIELD_ID)
        val isControlActs = state.get<Boolean>(ARG_CONTROL_ACTS) ?: false
        /**
         * Resolved once per ViewModel from the objects cache: a gardening section in gardening
         * mode, a cropfield otherwise; null when no id was given or the cache has none.
         */
        val field: DrawableShape? = when {
            AgrohistoryApp.isGardening -> fieldId?.let { AgrohistoryApp.objectsCache.getGardeningSection(it) }
            else -> fieldId?.let { AgrohistoryApp.objectsCache.getCropfield(it) }
        }
        /**
         * Read back from the argument stored with putSerializable; when present, the fitan queries
         * switch to their crop pile variants.
         */
        val cropPile: CropPile? = state.get<CropPile>(ARG_CROP_PILE)

        /**
         * Compose state, so RecommendationsList recomposes when loadData replaces it; only the
         * ViewModel sets it, and it stays null in control act and gardening modes, where no flow
         * is built.
         */
        var recommendationsFlow: Flow<PagingData<Recommendation>>? by mutableStateOf(null)
            private set

        /**
         * With no saved value the range runs from seven days before today to today, eight calendar
         * days counting both ends.
         */
        var startDate: LocalDate = state.get<LocalDate>("startDate") ?: LocalDate.now().minusDays(7)
            set(value) {
                field = value
                state["startDate"] = value
            }
        var endDate: LocalDate = state.get<LocalDate>("endDate") ?: LocalDate.now()
            set(value) {
                field = value
                state["endDate"] = value
            }

        /**
         * The filtered queries apply a filter list only while this is true; the lists are kept
         * when it is false. For fitans limited to the user's own records, the user list applies
         * regardless.
         */
        var filtersAreActive: Boolean = state.get<Boolean>("filtersAreActive") ?: false
            set(value) {
                field = value
                state["filtersAreActive"] = value
            }

        /**
         * Selected ids for one filter; an empty array makes the matching apply flag false in every
         * query.
         */
        var filteredCropfields: Array<String> = state.get<Array<String>>("filteredCropfields") ?: arrayOf()
            set(value) {
                field = value
                state["filteredCropfields"] = value
            }

        var filteredCultures: Array<String> = state.get<Array<String>>("filteredCultures") ?: arrayOf()
            set(value) {
                field = value
                state["filteredCultures"] = value
            }

        /**
         * For fitans limited to the user's own records the saved value is ignored and the array
         * holds just the current user's id; getFilterResults never overwrites it in that case.
         */
        var filteredUsers: Array<String> =
            if (Fitoanalyze.accessOnlyMine() && !isControlActs) // проверяем для сельхоз данных
                arrayOf(currentUser.userId)
            else
                state.get<Array<String>>("filteredUsers") ?: arrayOf()
            set(value) {
                field = value
                state["filteredUsers"] = value
            }

        var filteredLayers: Array<String> = state.get<Array<String>>("filteredLayers") ?: arrayOf()
            set(value) {
                field = value
                state["filteredLayers"] = value
            }

        /**
         * Selected tab: 0 for the list, 1 for recommendations.
         */
        var selectedTab: Int = state.get<Int>("selectedTab") ?: 0
            set(value) {
                field = value
                state["selectedTab"] = value
            }

        /**
         * Index of the filter the user changed last, or null; createFilters leaves that filter's
         * adapter untouched.
         */
        var lastSelectedFilterIndex: Int? = state.get<Int>("lastSelectedFilterIndex")
            set(value) {
                field = value
                state["lastSelectedFilterIndex"] = value
            }

        /**
         * One paged LiveData per mode; pagedLiveData() picks the one for the current mode and the
         * others stay null.
         */
        private var fitansPagedLiveData: LiveData<PagingData<Fitoanalyze>>? = null

        /**
         * Filtered, unpaged fitans used for the map; fitansAllLiveData runs the same query without
         * filters and feeds the filter options.
         */
        var fitansLiveData: LiveData<List<FitanLite>>? = null

        var fitansAllLiveData: LiveData<List<FitanLite>>? = null

        private var controlActsPagedLiveData: LiveData<PagingData<ControlAct>>? = null

        var controlActsAllLiveData: LiveData<List<ControlActLite>>? = null

        private var gardeningFitansPagedLiveData: LiveData<PagingData<GardeningFitan>>? = null

        private var gardeningFitansLiveData: LiveData<List<GardeningFitan>>? = null

        val activeFiltersListsMutex = Mutex()

        /**
         * Control act mode is checked before gardening, so control acts take priority when both
         * apply.
         */
        fun pagedLiveData() =
            when {
                isControlActs -> controlActsPagedLiveData
                AgrohistoryApp.isGardening -> gardeningFitansPagedLiveData
                else -> fitansPagedLiveData
            }

        /**
         * Replaces the LiveData and flows of the current mode with new ones; Pager calls its
         * source factory only once collected. When loadUnfilteredLists is true the unfiltered
         * lists, which depend only on scope and dates, are rebuilt too.
         */
        fun loadData(loadUnfilteredLists: Boolean) {
            when {
                isControlActs -> {
                    // Pages of 20 rows; cachedIn keeps the loaded pages in the ViewModel scope, so
                    // observers reattached after a configuration change receive them again.
                    controlActsPagedLiveData = Pager(
                        PagingConfig(pageSize = 20),
                    ) {
                        // The factory runs for each new paging source, so filters and dates are
                        // read then rather than when loadData was called. The upper date bound is
                        // the day after endDate in ISO form: with endDate today, tomorrow's date
                        // is passed.
                        AppDb.instance.DAO()
                            .loadControlActsForDatesPaged(
                                currentUser.clientId,
                                currentUser.userId,
                                currentUser.currentLayerAsSqlLike,
                                startDate.format(DateTimeFormatter.ISO_DATE),
                                endDate.plusDays(1)
                                    .format(DateTimeFormatter.ISO_DATE),
                                filteredUsers.toList(),
                                filteredUsers.isNotEmpty() && filtersAreActive,
                                filteredLayers.toList(),
                                filteredLayers.isNotEmpty() && filtersAreActive
                            )
                    }.liveData.cachedIn(viewModelScope)

                    // The unfiltered control acts use the same user, layer and date arguments but
                    // empty lists with false flags, and no client id.
                    if (loadUnfilteredLists) {
                        controlActsAllLiveData = AppDb.instance.DAO()
                            .loadControlActsForDatesAsync(
                                currentUser.userId,
                                currentUser.currentLayerAsSqlLike,
                                startDate.format(DateTimeFormatter.ISO_DATE),
                                endDate.plusDays(1)
                                    .format(DateTimeFormatter.ISO_DATE),
                                listOf(),
                                false,
                                listOf(),
                                false
                            )
                    }
                }
                // Plain fitans: three query variants chosen by scope, checked as crop pile first,
                // then all fields, then a single cropfield.
                !AgrohistoryApp.isGardening -> {
                    fitansPagedLiveData = Pager(
                        PagingConfig(pageSize = 20),
                    ) {
                        // The else branch casts field to Cropfield; outside gardening mode field
                        // was looked up through getCropfield.
                        when {
                            // Crop pile queries take only the user filter.
                            cropPile != null ->
                                AppDb.instance.DAO().loadFitansForCropPilePaged(
                                    cropPile.id,
                                    filteredUsers.toList(),
                                    filteredUsers.isNotEmpty() && filtersAreActive
                                )
                            // The query over all fields also limits by year, layer and allowed
                            // features; here the user list applies when filters are active or when
                            // access is limited to the user's own records.
                            field == null ->
                                AppDb.instance.DAO().loadFitansForDatesPaged(
                                    currentUser.userId,
                                    currentUser.currentYear,
                                    startDate.format(DateTimeFormatter.ISO_DATE),
                                    endDate.plusDays(1).format(DateTimeFormatter.ISO_DATE),
                                    currentUser.currentLayerAsSqlLike,
                                    currentUser.allowedFeatures,
                                    filteredCropfields.toList(),
                                    filteredCropfields.isNotEmpty() && filtersAreActive,
                                    filteredUsers.toList(),
                                    filteredUsers.isNotEmpty() &&
                                            (filtersAreActive || Fitoanalyze.accessOnlyMine()),
                                    filteredCultures.toList(),
                                    filteredCultures.isNotEmpty() && filtersAreActive
                                )
                            else ->
                                AppDb.instance.DAO().loadFitansForFeaturePaged(
                                    (field as Cropfield).featureId,
                                    filteredUsers.toList(),
                                    filteredUsers.isNotEmpty() &&
                                            (filtersAreActive || Fitoanalyze.accessOnlyMine())
                                )
                        }
                    }.liveData.cachedIn(viewModelScope)

                    // Получаем обходы
                    fitansLiveData =
                        when {
                            // Same scope order as the paged query, returning the lightweight list
                            // the fragment keeps as currentFitanList.
                            cropPile != null ->
                                AppDb.instance.DAO().loadFitansLiteForCropPileAsync(
                                    cropPile.id,
                                    filteredUsers.toList(),
                                    filteredUsers.isNotEmpty() && filtersAreActive
                                )
                            field == null ->
                                AppDb.instance.DAO().loadFitansLiteForDatesAsync(
                                    currentUser.userId,
                                    currentUser.currentYear,
                                    startDate.format(DateTimeFormatter.ISO_DATE),
                                    endDate.plusDays(1)
                                        .format(DateTimeFormatter.ISO_DATE),
                                    currentUser.currentLayerAsSqlLike,
                                    currentUser.allowedFeatures,
                                    filteredCropfields.toList(),
                                    filteredCropfields.isNotEmpty() && filtersAreActive,
                                    filteredUsers.toList(),
                                    filteredUsers.isNotEmpty() &&
                                            (filtersAreActive || Fitoanalyze.accessOnlyMine()),
                                    filteredCultures.toList(),
                                    filteredCultures.isNotEmpty() && filtersAreActive
                                )
                            else ->
                                AppDb.instance.DAO().loadFitansLiteForFeatureAsync(
                                    (field as Cropfield).featureId,
                                    filteredUsers.toList(),
                                    filteredUsers.isNotEmpty() &&
                                            (filtersAreActive || Fitoanalyze.accessOnlyMine())
                                )
                        }

                    // The unfiltered variant passes empty lists with false flags, leaving only
                    // scope and dates.
                    if (loadUnfilteredLists) {
                        fitansAllLiveData =
                            when {
                                cropPile != null ->
                                    AppDb.instance.DAO().loadFitansLiteForCropPileAsync(
                                        cropPile.id,
                                        listOf(),
                                        false
                                    )
                                field == null ->
                                    AppDb.instance.DAO().loadFitansLiteForDatesAsync(
                                        currentUser.userId,
                                        currentUser.currentYear,
                                        startDate.format(DateTimeFormatter.ISO_DATE),
                                        endDate.plusDays(1)
                                            .format(DateTimeFormatter.ISO_DATE),
                                        currentUser.currentLayerAsSqlLike,
                                        currentUser.allowedFeatures,
                                        listOf(),
                                        false,
                                        listOf(),
                                        false,
                                        listOf(),
                                        false
                                    )
                                else ->
                                    AppDb.instance.DAO().loadFitansLiteForFeatureAsync(
                                        (field as Cropfield).featureId,
                                        listOf(),
                                        false
                                    )
                            }
                    }

                    // Recommendations page 50 rows and are limited only by client, year and dates;
                    // this flow is not cached in the ViewModel scope.
                    recommendationsFlow = Pager(
                        PagingConfig(pageSize = 50)
                    ) {
                        AppDb.instance.DAO().loadRecommendationsForDatesPaged(
                            currentUser.clientId,
                            currentUser.currentYear,
                            startDate.toIsoString(),
                            endDate.plusDays(1).toIsoString(),
                        )
                    }.flow
                }
                else -> { // Gardening
                    // Gardening queries filter by client, user, layer and dates, or by section id
                    // when a section is given; the filter lists are not passed.
                    gardeningFitansPagedLiveData = Pager(
                        PagingConfig(pageSize = 20),
                    ) {
                        // The else branch casts field to GardeningSection; in gardening mode field
                        // was looked up through getGardeningSection.
                        when {
                            field == null ->
                                AppDb.instance.DAO().loadGardeningFitansForDatesPaged(
                                    currentUser.clientId,
                                    currentUser.userId,
                                    currentUser.currentLayerAsSqlLike,
                                    startDate.format(DateTimeFormatter.ISO_DATE),
                                    endDate.plusDays(1)
                                        .format(DateTimeFormatter.ISO_DATE)
                                )
                            else ->
                                AppDb.instance.DAO().loadGardeningFitansForSectionPaged(
                                    (field as GardeningSection).id,
                                )
                        }
                    }.liveData.cachedIn(viewModelScope)

                    // Получаем обходы
                    gardeningFitansLiveData =
                        when {
                            // Unpaged counterpart with the same arguments.
                            field == null ->
                                AppDb.instance.DAO().loadGardeningFitansForDatesAsync(
                                    currentUser.clientId,
                                    currentUser.userId,
                                    currentUser.currentLayerAsSqlLike,
                                    startDate.format(DateTimeFormatter.ISO_DATE),
                                    endDate.plusDays(1)
                                        .format(DateTimeFormatter.ISO_DATE)
                                )
                            else ->
                                AppDb.instance.DAO().loadGardeningFitansForSectionAsync(
                                    (field as GardeningSection).id,
                                )
                        }
                }
            }
        }
    }

    /**
     * The filter indices serve as FiltersPanel positions and as values of lastSelectedFilterIndex;
     * getFilterResults treats -1 as all of them.
     */
    companion object {
        const val FILTER_INDEX_FIELD = 0
        const val FILTER_INDEX_USER = 1
        const val FILTER_INDEX_CULTURE = 2
        const val FILTER_INDEX_LAYER = 3

        /**
         * Argument keys the ViewModel reads through its SavedStateHandle.
         */
        const val ARG_FIELD_ID = "arg_field_id"
        const val ARG_CONTROL_ACTS = "arg_control_acts"
        const val ARG_CROP_PILE = "arg_crop_pile"

        /**
         * Creates the fragment with its scope: a field id, or null for all fields, the control act
         * flag and an optional crop pile, which is stored as Serializable.
         */
        @JvmStatic
        fun newInstance(
            fieldId: String?,
            isControlActs: Boolean = false,
            cropPile: CropPile? = null
        ): FitAnListFragment {
            val fragment = FitAnListFragment()
            val args = Bundle()
            args.putString(ARG_FIELD_ID, fieldId)
            args.putBoolean(ARG_CONTROL_ACTS, isControlActs)
            args.putSerializable(ARG_CROP_PILE, cropPile)
            fragment.arguments = args
            return fragment
        }
    }
}
