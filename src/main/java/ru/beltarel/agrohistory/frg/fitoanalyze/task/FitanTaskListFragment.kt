/*
 * Shows crop-analysis tasks in three tabs backed by three adapters that all receive the same
 * date-filtered list. A SavedStateHandle-backed view model holds the date range, the selected tab
 * and the filter choices. Each date change or filter change goes through reloadData to loadTasks.
 * loadTasks observes the cached tasks, keeps those that overlap the range, and records which
 * statuses and fields occur. It then rebuilds the filter panel from those values and applies the
 * saved status and field filters to every adapter.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze.task

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.MainActivity
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.DataReloadable
import ru.beltarel.agrohistory.commons.FiltersPanel
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.adapters.CropfieldFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.DefaultFilterSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentFitanTaskListBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeTasks
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.util.DateDialog

/**
 * Implements DataReloadable, so reloadData can refresh the list from outside the fragment.
 */
class FitanTaskListFragment : Fragment(), DataReloadable {

    private val vm: FitanTaskListFragmentViewModel by viewModels()

    private var _binding: FragmentFitanTaskListBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!

    /**
     * Tab positions do not follow these constructor numbers: tab 0 uses this adapter, tab 1 uses
     * fitanAllTasksAdapter, and tab 2 uses fitanTasksByMeAdapter.
     */
    private val fitanMyTasksAdapter = FitanTasksAdapter(emptyList(), 1)
    private val fitanTasksByMeAdapter = FitanTasksAdapter(emptyList(), 2)
    private val fitanAllTasksAdapter = FitanTasksAdapter(emptyList(), 0)
    /**
     * Assigned by the tab listener when onViewCreated selects the saved tab; the show-on-map
     * button sends this adapter's current data.
     */
    private lateinit var currentAdapter: FitanTasksAdapter

    /**
     * Status ids (1 to 4) and field ids found in the last date-filtered load; they limit the
     * options the filter spinners offer.
     */
    private var actualStates: Set<Int> = emptySet()
    private var actualFields: Set<String> = emptySet()
    /**
     * Created in onViewCreated; the options menu reads isActive from it.
     */
    private lateinit var filters: FiltersPanel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) //enable menu
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        AgrohistoryApp.mainActivity?.setTitle(AgrohistoryApp.getStringRes(R.string.menuMyTasks))

        _binding = FragmentFitanTaskListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tasksDateRange.textViewDateBeg.setOnClickListener { showDateDialogBeg() }
        binding.tasksDateRange.textViewDateEnd.setOnClickListener { showDateDialogEnd() }

        binding.rvFitanTasks.addItemDecoration(
            DividerItemDecoration(
                context,
                RecyclerView.VERTICAL
            )
        )

        binding.tabTaskTypes.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position ?: null) {
                    0 -> currentAdapter = fitanMyTasksAdapter
                    1 -> currentAdapter = fitanAllTasksAdapter
                    2 -> currentAdapter = fitanTasksByMeAdapter
                }

                binding.rvFitanTasks.adapter = currentAdapter

                vm.selectedTab = tab?.position ?: 0
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            // Reselecting reruns the full selection. This matters on first display: if the saved
            // tab is 0, which is already selected, TabLayout reports a reselect rather than a
            // select, and currentAdapter must still be assigned.
            override fun onTabReselected(tab: TabLayout.Tab?) = onTabSelected(tab)
        })

        // The third tab is hidden unless the page is enabled.
        binding.tabTaskTypes.getTabAt(2)?.view?.visibility =
            if (FitanTask.pageEnabled()) View.VISIBLE else View.GONE

        // A saved third tab that is now hidden falls back to tab 1.
        if (vm.selectedTab == 2 && !FitanTask.pageEnabled())
            vm.selectedTab = 1

        // Selecting the tab fires the listener above, which sets currentAdapter and attaches it to
        // the RecyclerView.
        val tab = binding.tabTaskTypes.getTabAt(vm.selectedTab)
        binding.tabTaskTypes.selectTab(tab)

        binding.fabShowTasks.setOnClickListener {
            // The map state is captured before the mode changes and is passed along with the map
            // fragment.
            val state = AgrohistoryApp.mapManager.state
            AgrohistoryApp.mapManager.doChangeMode(MapModeTasks(currentAdapter.getData()))
            AgrohistoryApp.mainActivity?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, state)
        }
        binding.fabShowTasks.bringToFront()

        binding.fabAddTask.visibility = if (FitanTask.pageEnabled()) View.VISIBLE else View.GONE
        binding.fabAddTask.setOnClickListener {
            (activity as? MainActivity)?.setCurrentFragment(FitanTaskAddFragment.newInstance(), true, null)
        }

        filters = FiltersPanel(binding.viewTasksFilters as ViewGroup)
        filters.setOnFilterChanged { applyFilters() }
        // After recreation the panel is rebuilt and shown again if filters were on; the saved
        // selections are restored inside the add methods.
        if (vm.filtersAreActive) {
            addStatusFilter()
            addCropfieldFilter()
            filters.show()
        }

        // Starts the first load and fills in the date labels.
        refreshDate()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing the menu first means the filter item is the only entry this fragment shows.
        menu.clear()
        val item = menu.add(R.string.filters)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item.setIcon(if (filters.isActive) R.drawable.ic_filter_on else R.drawable.ic_filter_off)

        // Toggles the panel. Turning it off clears every selection; either way applyFilters then
        // writes the panel's results back to the view model and reloads.
        item.setOnMenuItemClickListener { it ->
            if (filters.isActive) {
                filters.hide()
                filters.clear()
                it.setIcon(R.drawable.ic_filter_off)
            }
            else {
                addStatusFilter()
                addCropfieldFilter()

                filters.show()
                it.setIcon(R.drawable.ic_filter_on)
            }
            applyFilters()
            // Save filters state
            vm.filtersAreActive = filters.isActive
            true
        }
    }

    // Add status values filter
    private fun addStatusFilter() {
        // Ids follow the codes computed in loadTasks. Only statuses that occur in the current list
        // are offered, so with no overdue tasks, id 3 is dropped.
        val dataSource = listOf(
            StringSearchableItem(1, R.string.task_filter_open),
            StringSearchableItem(2, R.string.task_filter_running),
            StringSearchableItem(3, R.string.task_filter_overdue),
            StringSearchableItem(4, R.string.task_filter_closed),
        ).filter { actualStates.contains(it.id.toIntOrNull()) }

        val statusAdapter = DefaultFilterSpinnerAdapter.createInstance(
            dataSource.toMutableSet(),
            AgrohistoryApp.getStringRes(R.string.status)
        )

        // Restore filter state
        if (vm.filteredStatuses.isNotEmpty())
            // Restores the saved checks from the comma-joined string; for example, "1,3" becomes
            // ["1","3"].
            statusAdapter.setCheckedItems(vm.filteredStatuses.split(",").toTypedArray())

        // Slot 0 holds the status filter and slot 1 the cropfield filter; applyFilters reads the
        // same indices.
        filters.putFilterAdapter(0, statusAdapter)
    }

    // Add cropfield filter
    private fun addCropfieldFilter() {
        val objCache = AgrohistoryApp.objectsCache
        // The cropfield list arrives asynchronously, so slot 1 may be filled after the status
        // filter is already shown.
        objCache.getCropfieldsWithStyleSimpleAsync(viewLifecycleOwner) { data: Array<CropfieldWithStyleSimple> ->
            // Filter cropfields by actual fields in list
            val dataSource = data.filter { actualFields.contains(it.featureId) }

            val cropfieldAdapter =
                CropfieldFilterSpinnerAdapter.createInstance(
                    dataSource.toMutableSet(), this@FitanTaskListFragment
                )

            // Restore filter state
            if (vm.filteredFields.isNotEmpty())
                cropfieldAdapter.setCheckedItems(vm.filteredFields.split(",").toTypedArray())

            filters.putFilterAdapter(
                1,
                cropfieldAdapter
            )
        }
    }

    // Refresh list by filter settings
    private fun applyFilters() {
        // Selections are stored as comma-joined strings so the SavedStateHandle can keep them.
        vm.filteredStatuses = filters.getFilterResults(0).joinToString(",")

        vm.filteredFields = filters.getFilterResults(1).joinToString(",")

        reloadData()
    }

    private fun showDateDialogBeg() {
        DateDialog(
            activity,
            vm.startDate.toLocalDate()
        ) { localDate ->
            val zoneId = ZoneId.systemDefault()
            // The start is midnight of the picked day. If the end is now earlier, it moves to the
            // last second of that day: picking 10 Mar with the end at 5 Mar 23:59:59 sets the end
            // to 10 Mar 23:59:59.
            vm.startDate = localDate.atStartOfDay(zoneId)
            if (vm.endDate < vm.startDate) {
                vm.endDate = vm.startDate.plusDays(1).minusSeconds(1)
            }

            refreshDate()
        }
    }

    private fun showDateDialogEnd() {
        DateDialog(
            activity,
            vm.endDate.toLocalDate()
        ) { localDate ->
            val zoneId = ZoneId.systemDefault()
            // The end is the last second of the picked day, which keeps tasks on that day inside
            // the range. If the start is later, it moves to midnight of the same day.
            vm.endDate = localDate.atStartOfDay(zoneId).plusDays(1).minusSeconds(1)
            if (vm.startDate > vm.endDate) {
                vm.startDate = localDate.atStartOfDay(zoneId)
            }

            refreshDate()
        }
    }

    private fun refreshDate() {
        reloadData()

        binding.tasksDateRange.textViewDateBeg.text =
            vm.startDate.format(DateTimeFormatter.ofPattern(AgrohistoryApp.getStringRes(R.string.date_format)))

        binding.tasksDateRange.textViewDateEnd.text =
            vm.endDate.format(DateTimeFormatter.ofPattern(AgrohistoryApp.getStringRes(R.string.date_format)))
    }

    private fun loadTasks() {
        val objCache = AgrohistoryApp.objectsCache
        objCache.getFitanTasksLive(viewLifecycleOwner, Observer { fitanTasks ->
            val filteredTasks = fitanTasks.orEmpty().filterNotNull()
                .filter {
                    // Keeps tasks whose span overlaps the range. For the range 1–5 Mar, a task
                    // created on 28 Feb with a deadline of 2 Mar is kept; a task created on 6 Mar
                    // is not.
                    it.deadLine >= vm.startDate.toLocalDate()
                            && it.createdAt <= vm.endDate.toLocalDateTime()
                }
                .toList()

            // Save actual states
            actualStates = filteredTasks.map {
                // Overdue takes priority and gives 3; otherwise raw status 0 gives 1, 1 gives 2
                // and 2 gives 4, which matches the ids offered in addStatusFilter.
                if (it.isOverdue) 3
                else when (it.getStatus()) {
                    0 -> 1
                    1 -> 2
                    2 -> 4
                    else -> it.getStatus()
                }
            }.toSet()
            // Save actual fields
            actualFields = filteredTasks.map {it.fieldId}.toSet()

            // All three adapters receive the same list.
            fitanMyTasksAdapter.setData(filteredTasks)
            fitanAllTasksAdapter.setData(filteredTasks)
            fitanTasksByMeAdapter.setData(filteredTasks)

            // The filter options are rebuilt because actualStates and actualFields may have
            // changed with this load.
            if (vm.filtersAreActive) {
                addStatusFilter()
                addCropfieldFilter()
            }

            // Apply filters
            fitanMyTasksAdapter.filterByStatus(vm.filteredStatuses.split(",").filterNot { it.isEmpty() }.map { it.toInt() })
            fitanAllTasksAdapter.filterByStatus(vm.filteredStatuses.split(",").filterNot { it.isEmpty() }.map { it.toInt() })
            fitanTasksByMeAdapter.filterByStatus(vm.filteredStatuses.split(",").filterNot { it.isEmpty() }.map { it.toInt() })

            fitanMyTasksAdapter.filterByField(vm.filteredFields.split(",").filterNot { it.isEmpty() })
            fitanAllTasksAdapter.filterByField(vm.filteredFields.split(",").filterNot { it.isEmpty() })
            fitanTasksByMeAdapter.filterByField(vm.filteredFields.split(",").filterNot { it.isEmpty() })
        })
    }

    override fun reloadData() {
        loadTasks()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Every setter also writes to the SavedStateHandle, and every initial value is read back from
     * it, so the range, tab and filters survive recreation.
     */
    class FitanTaskListFragmentViewModel(private val state: SavedStateHandle) : ViewModel() {
        /**
         * Defaults to midnight today in the system zone.
         */
        var startDate: ZonedDateTime = state.get<ZonedDateTime>("startDate") ?: LocalDate.now().atStartOfDay(ZoneId.systemDefault())
            set(value) {
                field = value
                state.set("startDate", value)
            }
        /**
         * findEndDate, which runs a database query, is used only when no end date has been saved.
         */
        var endDate: ZonedDateTime = state.get<ZonedDateTime>("endDate") ?: findEndDate()
            set(value) {
                field = value
                state.set("endDate", value)
            }
        var filtersAreActive: Boolean = state.get<Boolean>("filtersAreActive") ?: false
            set(value) {
                field = value
                state.set("filtersAreActive", value)
            }
        var filteredStatuses: String = state.get<String>("filteredStatuses") ?: ""
            set(value) {
                field = value
                state.set("filteredStatuses", value)
            }
        var filteredFields: String = state.get<String>("filteredFields") ?: ""
            set(value) {
                field = value
                state.set("filteredFields", value)
            }
        var selectedTab: Int = state.get<Int>("selectedTab") ?: 0
            set(value) {
                field = value
                state.set("selectedTab", value)
            }

        // Find LAST date in tasks
        private fun findEndDate() : ZonedDateTime {
            var endDate: ZonedDateTime? = null

            // The returned string must be in ISO local date-time form for LocalDateTime.parse
            // below.
            val lastDate = AppDb.getInstance().DAO()
                .loadFitanTasksLastDate(AgrohistoryApp.currentUser.userId)

            lastDate?.let {
                endDate =
                    LocalDateTime.parse(it)
                        .toLocalDate()
                        .atStartOfDay(ZoneId.systemDefault())
                        .plusDays(1)
                        .minusSeconds(1)
            }

            val today = LocalDate.now()
                .atStartOfDay(ZoneId.systemDefault())
                .plusDays(1)
                .minusSeconds(1)

            // The end is never earlier than the last second of today. If the latest task date is
            // two days ago, the range still ends today at 23:59:59.
            if (endDate == null || endDate!!.isBefore(today)) endDate = today

            return endDate!!
        }
    }
}
