/*
 * Shows a paged list of either write-offs (tab 0) or consignments (tab 1) from the local database.
 * The list can be limited by a date range, by one field's feature id and by the users who created
 * the records. A saved-state view model keeps the range, the tab, the user selection, whether the
 * filter panel is open and a pending QR result, so they survive recreation. Picking dates goes
 * through refreshDate, which rebuilds both pagers and collects the creators offered in the user
 * filter; the menu's filter toggle and the panel go through applyFilters, which rebuilds the
 * pagers again. Both adapters share one RecyclerView and one hint text, and each adapter's
 * load-state listener swaps them only while its own tab is selected.
 */
package ru.beltarel.agrohistory.frg.inventory

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.liveData
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.tabs.TabLayout
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.FiltersPanel
import ru.beltarel.agrohistory.commons.adapters.UserFilterSpinnerAdapter
import ru.beltarel.agrohistory.databinding.FragmentInventoryListBinding
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Consignment
import ru.beltarel.agrohistory.obj.User
import ru.beltarel.agrohistory.obj.Writeoff
import ru.beltarel.agrohistory.util.DateDialog
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.toCurrentOffsetDateTime

class InventoryListFragment : Fragment() {
    companion object {
        /**
         * Argument key for the field's feature id; a null value means the list is not tied to a
         * field.
         */
        const val ARG_FEATURE_ID = "feature_id"

        @JvmStatic
        fun newInstance(featureId: String? = null): InventoryListFragment {
            return InventoryListFragment()
                .apply {
                    arguments = Bundle().also {
                        it.putString(ARG_FEATURE_ID, featureId)
                    }
                }
        }
    }

    private lateinit var filters: FiltersPanel

    private val vm: InventoryListFragmentViewModel by viewModels()

    /**
     * Each setter writes both the backing field and the SavedStateHandle, and each initializer
     * reads the handle first, so values restored after process death win over the defaults.
     */
    class InventoryListFragmentViewModel(private val state: SavedStateHandle): ViewModel() {
        // Default start is midnight seven days before today in the system zone, e.g. today 10
        // March gives 3 March 00:00.
        var startDate: OffsetDateTime = state["startDate"] ?: LocalDate.now().atStartOfDay(ZoneId.systemDefault()).minusDays(7)
            .toOffsetDateTime()
            set(value) {
                field = value
                state["startDate"] = value
            }
        // Default end is the last second of today: tomorrow's midnight minus one second, i.e.
        // 23:59:59.
        var endDate: OffsetDateTime = state["endDate"] ?: LocalDate.now().atStartOfDay(ZoneId.systemDefault()).plusDays(1)
            .minusSeconds(1).toOffsetDateTime()
            set(value) {
                field = value
                state["endDate"] = value
            }
        // -1 marks "no tab chosen yet"; onViewCreated replaces it with 0 before selecting a tab.
        var tabIndex: Int = state["tabIndex"] ?: -1
            set(value) {
                field = value
                state["tabIndex"] = value
            }
        // Comma-separated user ids as written by applyFilters; addUsersFilter splits on commas and
        // trims to read them back.
        var filteredUsers: String = state["filteredUsers"] ?: ""
            set(value) {
                field = value
                state["filteredUsers"] = value
            }
        // Whether the filter panel was open, used by onCreateOptionsMenu to reopen it after
        // recreation.
        var filtersAreActive: Boolean = state["filtersAreActive"] ?: false
            set(value) {
                field = value
                state["filtersAreActive"] = value
            }
        var qrContent: String? = state["qrContent"]
            set(value) {
                field = value
                state["qrContent"] = value
            }
        // Set by the scanner callback and consumed in onResume, which clears it before opening the
        // consignment form.
        var qrScanned: Boolean = state["qrScanned"] ?: false
            set(value) {
                field = value
                state["qrScanned"] = value
            }

        var featureId: String? = state["featureId"]
            set(value) {
                field = value
                state["featureId"] = value
            }
    }

    private var _binding: FragmentInventoryListBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; access outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * The adapters belong to the fragment, not the view, so they outlive a destroyed view; their
     * listeners are removed in onDestroyView for that reason.
     */
    private val consignmentListAdapter = ConsignmentListAdapter()
    private val writeoffListAdapter = WriteoffListAdapter()
    private val qrScannerViewModel: QrScannerFragment.QrScannerViewModel by activityViewModels()
    /**
     * Union of consignment and write-off creators in the current range; as a set, a user who
     * appears in both queries is not stored twice.
     */
    private val activeUsers = mutableSetOf<User>()
    /**
     * Kept so that the same lambda instance can be passed to removeLoadStateListener.
     */
    private var consignmentLoadStateListener: ((CombinedLoadStates) -> Unit)? = null
    private var writeoffLoadStateListener: ((CombinedLoadStates) -> Unit)? = null
    /**
     * Kept so that the previous pager's observers can be removed before a new pager is observed.
     */
    private var consignmentPagerLiveData: LiveData<*>? = null
    private var writeoffPagerLiveData: LiveData<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The argument overwrites any saved feature id each time the fragment is created.
        arguments?.let {
            vm.featureId = it.getString(ARG_FEATURE_ID)
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentInventoryListBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The date pickers are hidden for a field, because the by-feature queries in reloadData
        // take no dates.
        binding.inventoryDateRange.root.visibility = if (vm.featureId == null) VISIBLE else GONE

        binding.inventoryDateRange.textViewDateBeg.setOnClickListener { showDateDialogBeg() }
        binding.inventoryDateRange.textViewDateEnd.setOnClickListener { showDateDialogEnd() }

        // Добавляем разделители списка
        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        AgrohistoryApp.getDrawableRes(R.drawable.list_divider_left16)?.let { itemDecoration.setDrawable(it) }
        binding.rvInventoryList.addItemDecoration(itemDecoration)

        consignmentListAdapter.snapshot()

        // Показываем или скрываем подсказку
        consignmentLoadStateListener = addLoadStateListener@{ loadStates: CombinedLoadStates ->
            if (vm.tabIndex != 1) return@addLoadStateListener

            if (loadStates.source.refresh is LoadState.NotLoading && loadStates.append.endOfPaginationReached &&
                consignmentListAdapter.itemCount < 1) {
                binding.rvInventoryList.visibility = GONE
                binding.tvAddInventoryHint.visibility = VISIBLE
            }
            else {
                binding.rvInventoryList.visibility = VISIBLE
                binding.tvAddInventoryHint.visibility = GONE
            }
        }
        consignmentListAdapter.addLoadStateListener(consignmentLoadStateListener!!)
        // Same rule for write-offs, acting only while tab 0 is selected.
        writeoffLoadStateListener = addLoadStateListener@{ loadStates: CombinedLoadStates ->
            if (vm.tabIndex != 0) return@addLoadStateListener

            if (loadStates.source.refresh is LoadState.NotLoading && loadStates.append.endOfPaginationReached &&
                writeoffListAdapter.itemCount < 1) {
                binding.rvInventoryList.visibility = GONE
                binding.tvAddInventoryHint.visibility = VISIBLE
            }
            else {
                binding.rvInventoryList.visibility = VISIBLE
                binding.tvAddInventoryHint.visibility = GONE
            }
        }
        writeoffListAdapter.addLoadStateListener(writeoffLoadStateListener!!)

        // Определяем реагирование на событие выбора таба
        binding.tabInventoryTypes.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab is stored as 0, but the when below then matches no branch.
                vm.tabIndex = tab?.position ?: 0

                when(tab?.position) {
                    0 -> {
                        binding.rvInventoryList.adapter = writeoffListAdapter
                        // The adapter is attached before refresh so the reload lands in the
                        // visible list.
                        writeoffListAdapter.refresh()

                        if (vm.featureId == null) {
                            activity?.setTitle(R.string.writeoffs_title)
                        }
                        else {
                            // The write-off title uses formattedName, while the consignment title
                            // below uses name; "?" appears when the field is not in the cache.
                            activity?.title = AgrohistoryApp.getTextRes(R.string.writeoffs_for_field_title,
                                AgrohistoryApp.objectsCache.getCropfieldByFeatureId(vm.featureId)?.formattedName ?: "?")
                        }

                        binding.fabAddConsignment.visibility = GONE
                        binding.fabScanConsignmentQr.visibility = GONE
                        binding.fabAddWriteoff.visibility = if (Writeoff.addingEnabled()) VISIBLE else GONE
                        // The not-found message is followed by the add hint only when adding is
                        // allowed; if reading is disabled, the disabled message replaces both.
                        val hintText = (if (vm.featureId != null) {
                            AgrohistoryApp.getStringRes(R.string.writeoffs_for_field_not_found)
                        } else {
                            AgrohistoryApp.getStringRes(R.string.writeoffs_not_found)
                        }) + (if (Writeoff.addingEnabled()) AgrohistoryApp.getStringRes(R.string.add_writeoff_hint) else "")
                        binding.tvAddInventoryHint.text = if (!Writeoff.readingEnabled()) {
                            AgrohistoryApp.getStringRes(R.string.writeoffs_disabled)
                        } else {
                            hintText
                        }
                        // Sets the hint from the current count at once; the load-state listener
                        // corrects it when loading finishes.
                        binding.tvAddInventoryHint.visibility = if (writeoffListAdapter.itemCount < 1) VISIBLE else GONE
                    }
                    1 -> {
                        binding.rvInventoryList.adapter = consignmentListAdapter
                        consignmentListAdapter.refresh()

                        if (vm.featureId == null) {
                            activity?.setTitle(R.string.consignments_title)
                        }
                        else {
                            activity?.title = AgrohistoryApp.getStringRes(R.string.consignments_for_field_title,
                                AgrohistoryApp.objectsCache.getCropfieldByFeatureId(vm.featureId)?.name ?: "?")
                        }

                        binding.fabAddConsignment.visibility = if (Consignment.addingEnabled()) VISIBLE else GONE
                        binding.fabScanConsignmentQr.visibility = if (Consignment.addingEnabled()) VISIBLE else GONE
                        binding.fabAddWriteoff.visibility = GONE
                        val hintText = (if (vm.featureId != null) {
                            AgrohistoryApp.getStringRes(R.string.waybills_for_field_not_found)
                        } else {
                            AgrohistoryApp.getStringRes(R.string.consignments_not_found)
                        }) + (if (Consignment.addingEnabled()) AgrohistoryApp.getStringRes(R.string.add_consignment_hint) else "")
                        binding.tvAddInventoryHint.text = if (!Consignment.readingEnabled()) {
                            AgrohistoryApp.getStringRes(R.string.consignments_disabled)
                        } else {
                            hintText
                        }
                        binding.tvAddInventoryHint.visibility = if (consignmentListAdapter.itemCount < 1) VISIBLE else GONE
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Reselecting repeats the full setup, which also refreshes the list.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                onTabSelected(tab)
            }

        })
        if (vm.tabIndex == -1) vm.tabIndex = 0
        // If the tab is already selected, TabLayout reports a reselection, which calls
        // onTabSelected too, so the tab setup always runs here.
        binding.tabInventoryTypes.selectTab(binding.tabInventoryTypes.getTabAt(vm.tabIndex))

        // По нажатию кнопки создания новой накладной вызываем фрагмент создания/редактирования накладной
        binding.fabAddConsignment.setOnClickListener {
            AgrohistoryApp.mainActivity?.setCurrentFragment(ConsignmentAddFragment.newInstance(mode = 0), true, null)
        }

        // По нажатию кнопки создания новой списания вызываем фрагмент создания/редактирования списания
        binding.fabAddWriteoff.setOnClickListener {
            // The write-off form receives the feature id and a flag that is true only when a field
            // is given.
            AgrohistoryApp.mainActivity?.setCurrentFragment(
                WriteoffAddFragment.newInstance(
                    0,
                    null,
                    vm.featureId,
                    (vm.featureId != null)
                ), true, null)
        }

        // по нажатию кнопки сканирования QR-кода на накладной разрешаем камеру и вызываем фрагмент QR-сканнера
        binding.fabScanConsignmentQr.setOnClickListener {
            // When checkPermissions returns false the click stops here, leaving
            // startScannerFragment to the callback passed in; when it returns true the scanner
            // opens at once.
            if (!U.checkPermissions(AgrohistoryApp.mainActivity, 3,
                    { startScannerFragment() },
                    AgrohistoryApp.getStringRes(R.string.camera_permission_needed))) return@setOnClickListener

            startScannerFragment()
        }

        // Filter changes made in the panel go through applyFilters, which saves the selection and
        // reloads.
        filters = FiltersPanel(binding.viewInventoryFilters as ViewGroup)
        filters.setOnFilterChanged { applyFilters() }

        // Needs viewLifecycleOwner for the LiveData observers, so it must run after the view
        // exists.
        refreshDate()
    }

    private fun startScannerFragment() {
        // The listener is registered on the activity-scoped view model so the scanner fragment can
        // reach it; it only stores the result, and onResume acts on it.
        qrScannerViewModel.setQrResultListener(object : QrScannerFragment.QrResultListener {
            override fun onQrScanned(qrContent: String) {
                vm.qrContent = qrContent
                vm.qrScanned = true
            }
        })
        AgrohistoryApp.mainActivity?.setCurrentFragment(QrScannerFragment(), true, null)
    }

    private fun showDateDialogBeg() {
        DateDialog(activity, vm.startDate.toLocalDate()) {
            vm.startDate = it.atStartOfDay().toCurrentOffsetDateTime()

            // Keeps the end from falling before the start, e.g. start 15 May with end 10 May moves
            // the end to 15 May 23:59:59.
            if (vm.endDate < vm.startDate) vm.endDate = vm.startDate.plusDays(1).minusSeconds(1)

            refreshDate()
        }
    }

    private fun showDateDialogEnd() {
        DateDialog(activity, vm.endDate.toLocalDate()) {
            // The chosen day becomes its last second: midnight plus one day minus one second.
            vm.endDate = it.atStartOfDay().toCurrentOffsetDateTime().plusDays(1).minusSeconds(1)

            // A start later than the new end is moved to midnight of the chosen end day in the
            // system zone.
            if (vm.startDate > vm.endDate) vm.startDate = it.atStartOfDay(ZoneId.systemDefault()).toOffsetDateTime()

            refreshDate()
        }
    }

    private fun refreshDate() {
        // Both steps read the view model's dates, so they must run after the dialogs update them.
        reloadData()

        createFilters()

        binding.inventoryDateRange.textViewDateBeg.text = vm.startDate
            .format(DateTimeFormatter.ofPattern(AgrohistoryApp.getStringRes(R.string.date_format)))
        binding.inventoryDateRange.textViewDateEnd.text = vm.endDate
            .format(DateTimeFormatter.ofPattern(AgrohistoryApp.getStringRes(R.string.date_format)))
    }

    private fun createFilters() {
        activeUsers.clear()

        // Consignment creators are queried with epoch milliseconds, write-off creators with ISO
        // offset date-time strings, each matching how its query takes the bounds.
        activeUsers.addAll(AppDb.getInstance().DAO().loadConsignmentsCreators(AgrohistoryApp.currentUser.clientId,
            vm.startDate.toInstant().toEpochMilli(), vm.endDate.toInstant().toEpochMilli()))
        activeUsers.addAll(AppDb.getInstance().DAO().loadWriteoffsCreators(AgrohistoryApp.currentUser.clientId,
            vm.startDate.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME), vm.endDate.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)))
    }

    private fun applyFilters() {
        // Filter 0 is the user filter; its selected ids are joined with ", ", which addUsersFilter
        // splits back into ids.
        vm.filteredUsers = filters.getFilterResults(0).joinToString()

        reloadData()
    }

    /**
     * A new Pager with pages of 50 is built on every call. Its factory lambda runs again on each
     * refresh and reads the view model then, so adapter.refresh() also picks up the current
     * filters.
     */
    private fun reloadData() {
        val consLiveData = if (Consignment.readingEnabled()) {
            // Источник данных создаётся заново при каждом обновлении списка
            val pager = Pager(PagingConfig(50)) {
                // For a field, only the feature id and users are passed; the year and dates are
                // not.
                vm.featureId?.let { featureId ->
                    AppDb.getInstance().DAO().loadConsignmentsVisualDataByFeature(featureId, vm.filteredUsers)
                } ?: AppDb.getInstance().DAO().loadConsignmentsVisualData(AgrohistoryApp.currentUser.clientId,
                    AgrohistoryApp.currentUser.currentYear,
                    vm.startDate.toInstant().toEpochMilli(),
                    vm.endDate.toInstant().toEpochMilli(),
                    vm.filteredUsers
                )
            }
            pager.liveData
        } else null

        // Dropping the old pager's observer keeps two pagers from feeding the same adapter; when
        // reading is disabled, no new observer is attached.
        consignmentPagerLiveData?.removeObservers(viewLifecycleOwner)
        consignmentPagerLiveData = consLiveData
        consLiveData?.observe(viewLifecycleOwner) { data ->
            consignmentListAdapter.submitData(viewLifecycleOwner.lifecycle, data)
        }

        val writeoffLiveData = if (Writeoff.readingEnabled()) {
            // Same as consignments, but the write-off query takes the range as ISO offset
            // date-time strings.
            val pager = Pager(PagingConfig(50)) {
                vm.featureId?.let { featureId ->
                    AppDb.getInstance().DAO().loadWriteoffVisualDataByFeature(featureId, vm.filteredUsers)
                } ?: AppDb.getInstance().DAO().loadWriteoffVisualData(AgrohistoryApp.currentUser.clientId,
                    AgrohistoryApp.currentUser.currentYear,
                    vm.startDate.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    vm.endDate.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
                    vm.filteredUsers
                )
            }
            pager.liveData
        } else null

        writeoffPagerLiveData?.removeObservers(viewLifecycleOwner)
        writeoffPagerLiveData = writeoffLiveData
        writeoffLiveData?.observe(viewLifecycleOwner) { data ->
            writeoffListAdapter.submitData(viewLifecycleOwner.lifecycle, data)
        }
    }

    private fun addUsersFilter() {
        // The adapter is rebuilt from the current activeUsers as filter 0, then the saved ids are
        // checked again so the selection survives recreation.
        UserFilterSpinnerAdapter.createInstance(activeUsers, AgrohistoryApp.getStringRes(R.string.users)).let {
            filters.putFilterAdapter(0, it)

            if (vm.filteredUsers.isNotEmpty()) it.setCheckedItems(vm.filteredUsers.split(",").map { id -> id.trim() }.toTypedArray())
        }
    }

    override fun onResume() {
        super.onResume()

        // The check waits 200 ms after resuming; clearing the flag before navigating makes the
        // form open once per scan, in mode 3 with the scanned content.
        Handler(Looper.getMainLooper()).postDelayed({
            if (vm.qrScanned) {
                vm.qrScanned = false
                AgrohistoryApp.mainActivity?.setCurrentFragment(ConsignmentAddFragment.newInstance(
                    mode = 3,
                    qrContent = vm.qrContent), true, null)
            }
        }, 200)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Clearing first leaves the filter toggle as the only item this fragment adds.
        menu.clear()

        menu.add(R.string.filters).let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

            // Reopens the panel with its saved selection after recreation.
            if (vm.filtersAreActive) {
                addUsersFilter()
                filters.show()
            }

            it.setIcon(if (filters.isActive) R.drawable.ic_filter_on else R.drawable.ic_filter_off)

            // Closing hides the panel and clears its selection; opening rebuilds the user filter.
            // Either way applyFilters reloads with the resulting selection, and the open state is
            // saved.
            it.setOnMenuItemClickListener { item ->
                if (filters.isActive) {
                    filters.hide()
                    filters.clear()

                    item.setIcon(R.drawable.ic_filter_off)
                } else {
                    addUsersFilter()
                    filters.show()

                    item.setIcon(R.drawable.ic_filter_on)
                }

                applyFilters()

                vm.filtersAreActive = filters.isActive

                true
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The listeners capture binding, which is nulled next, so they must be removed while the
        // adapters live on.
        consignmentLoadStateListener?.let { consignmentListAdapter.removeLoadStateListener(it) }
        writeoffLoadStateListener?.let { writeoffListAdapter.removeLoadStateListener(it) }

        _binding = null
    }
}
