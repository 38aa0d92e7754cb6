/*
 * Holds the state of a crop pile list screen: a date range, filter selections and the data sources
 * built from them. loadData builds a paged flow and a LiveData list over the same query. It uses
 * the per-cropfield query when a field id argument exists, otherwise the date, user and layer
 * query with optional filters. Each LiveData emission calls createFiltersLists, which rebuilds the
 * sets of fields, users and statuses found in the range. addFilters turns those sets into spinner
 * adapters preset with the saved comma-separated selections.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.compose.saveable
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.SearchableSpinnerAdapter
import ru.beltarel.agrohistory.commons.StringSearchableItem
import ru.beltarel.agrohistory.commons.adapters.CropfieldFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.DefaultFilterSpinnerAdapter
import ru.beltarel.agrohistory.commons.adapters.UserFilterSpinnerAdapter
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.CropfieldWithStyleSimple
import ru.beltarel.agrohistory.obj.User
import ru.beltarel.agrohistory.util.toIsoString
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.HashSet

class CropPileListViewModel(private val state: SavedStateHandle) : ViewModel() {
    /**
     * Null when no field id argument was passed; that null makes loadData use the date-range
     * queries instead of the per-cropfield ones.
     */
    val cropFieldId = state.get<String?>(ARG_FIELD_ID)

    /**
     * Defaults to January 1 of the year before the user's current year: current year Y gives Y-1,
     * day 1.
     */
    var dateStart by state.saveable {
        mutableStateOf(LocalDate.ofYearDay(AgrohistoryApp.getCurrentUser().currentYear-1,1))
    }
    var dateEnd by state.saveable {
        mutableStateOf(LocalDate.now())
    }

    /**
     * Replaced on every loadData call, so collectors have to switch to the new flow.
     */
    var cropPilesFlow by mutableStateOf<Flow<PagingData<CropPile>>?>(null)
        private set
    /**
     * Non-paged result of the same query; its emissions drive filter rebuilding and the optional
     * start date recalculation.
     */
    var cropPilesLiveData by mutableStateOf<LiveData<List<CropPile>>?>(null)
        private set
    /**
     * Kept so the previous LiveData's observer can be detached before a new query is observed;
     * otherwise old queries would keep rebuilding filters.
     */
    private var cropPilesObserver: Observer<List<CropPile>>? = null
    /**
     * Current filter query, kept so its observers can be removed before it is rebuilt.
     */
    private var filtersLiveData: LiveData<*>? = null

    val cropfield by lazy {AgrohistoryApp.objectsCache.getCropfield(cropFieldId)}

    /**
     * When false, saved selections stay stored but every per-filter flag passed to the DAO is
     * false.
     */
    var filtersAreActive by state.saveable { mutableStateOf(false) }

    val filterAdapters = mutableStateListOf<SearchableSpinnerAdapter<*,*>>()
    /**
     * Values that occur in the current date range, filled by createFiltersLists and offered by the
     * spinner adapters.
     */
    var activeFields by state.saveable { mutableStateOf<MutableSet<CropfieldWithStyleSimple>>(HashSet()) }
    var activeUsers by state.saveable { mutableStateOf<MutableSet<User>>(HashSet()) }
    var activeStatuses by state.saveable { mutableStateOf<MutableSet<Int>>(HashSet()) }

    /**
     * Comma-separated ids of the checked items; an empty string means nothing is checked.
     */
    var filteredFields by state.saveable { mutableStateOf("") }
    var filteredUsers by state.saveable { mutableStateOf("") }
    var filteredStatuses by state.saveable { mutableStateOf("") }

    fun loadData(lifecycleOwner: LifecycleOwner, recalculateStartDate: Boolean = false) {
        // Empty pieces are dropped so "" gives an empty list and "12,,7" gives ["12","7"]; status
        // pieces go through toInt, so a non-numeric piece throws NumberFormatException.
        val cropfieldsIds = filteredFields.split(",").filter { it.isNotEmpty() }
        val usersIds = filteredUsers.split(",").filter { it.isNotEmpty() }
        val statusesIds = filteredStatuses.split(",").filter { it.isNotEmpty() }.map { it.toInt() }
        // The factory lambda runs for each new PagingSource and reads the date range at that
        // moment. Each filter flag is true only when its id list is non-empty and filtersAreActive
        // is set.
        val pager = Pager(
            config = PagingConfig(pageSize = 50),
            pagingSourceFactory =
            {
                if (cropFieldId != null)
                    AppDb.instance.DAO()
                        .loadCropPilesForCropfieldPaged(cropFieldId)
                else
                    AppDb.instance.DAO()
                        .loadCropPilesForDatesPaged(
                            AgrohistoryApp.getCurrentUser().userId,
                            AgrohistoryApp.getCurrentUser().currentYear,
                            AgrohistoryApp.getCurrentUser().currentLayerAsSqlLike,
                            dateStart.toIsoString(),
                            dateEnd.plusDays(1).toIsoString(),
                            AgrohistoryApp.getCurrentUser().allowedFeatures,
                            cropfieldsIds,
                            cropfieldsIds.isNotEmpty() && filtersAreActive,
                            usersIds,
                            usersIds.isNotEmpty() && filtersAreActive,
                            statusesIds,
                            statusesIds.isNotEmpty() && filtersAreActive
                        )
            }
        )
        cropPilesFlow = pager.flow
        // Detaches the old observer from the old LiveData before cropPilesLiveData is replaced
        // below.
        cropPilesObserver?.let { o -> cropPilesLiveData?.removeObserver(o) }

        cropPilesLiveData =
            (if (cropFieldId != null)
                AppDb.instance.DAO()
                    .loadCropPilesForCropfieldAsync(cropFieldId)
            else
                AppDb.instance.DAO()
                    .loadCropPilesForDatesAsync(
                        AgrohistoryApp.getCurrentUser().userId,
                        AgrohistoryApp.getCurrentUser().currentYear,
                        AgrohistoryApp.getCurrentUser().currentLayerAsSqlLike,
                        dateStart.toIsoString(),
                        dateEnd.plusDays(1).toIsoString(),
                        AgrohistoryApp.getCurrentUser().allowedFeatures,
                        cropfieldsIds,
                        cropfieldsIds.isNotEmpty() && filtersAreActive,
                        usersIds,
                        usersIds.isNotEmpty() && filtersAreActive,
                        statusesIds,
                        statusesIds.isNotEmpty() && filtersAreActive
                    )
            ).apply {
                // If recalculateStartDate is set, dateStart becomes the earliest createdAt date,
                // but never later than January 1 of the current year. An earliest pile dated in
                // March of the previous year gives that March day. An empty list or only
                // current-year piles gives January 1.
                val observer = Observer<List<CropPile>> {
                    createFiltersLists(lifecycleOwner)
                    if (recalculateStartDate) {
                        val yearFirstDate =
                            LocalDate.ofYearDay(AgrohistoryApp.getCurrentUser().currentYear, 1)
                        dateStart = minOf(it.minOfOrNull {cp -> cp.createdAt.toLocalDate() } ?: yearFirstDate, yearFirstDate)
                    }
                }
                cropPilesObserver = observer
                observe(lifecycleOwner, observer)
            }
    }

    private fun createFiltersLists(lifecycleOwner: LifecycleOwner) {
        // Drops every observer this owner had on the previous filter query, so only the new query
        // updates the sets.
        filtersLiveData?.removeObservers(lifecycleOwner)
        AppDb.instance
            .DAO()
            .loadActualCropPileFiltersForDates(
                AgrohistoryApp.getCurrentUser().userId,
                AgrohistoryApp.getCurrentUser().currentYear,
                dateStart.format(DateTimeFormatter.ISO_DATE),
                dateEnd.plusDays(1).format(DateTimeFormatter.ISO_DATE),
                AgrohistoryApp.getCurrentUser().currentLayerAsSqlLike,
                AgrohistoryApp.getCurrentUser().allowedFeatures
            ).also {
                filtersLiveData = it
                // Each emission lists rows carrying cropfield id, user id and status. Cropfields
                // arrive through an async callback, so activeFields may be filled after users and
                // statuses.
                it.observe(lifecycleOwner) {
                    AgrohistoryApp.objectsCache
                        .getCropfieldsWithStyleSimpleAsync(
                            lifecycleOwner,
                            true
                        ) { allCropfields ->
                            activeFields.clear()
                            // Indexes all cropfields by id and keeps only ids that appear in at
                            // least one filter row.
                            activeFields.addAll(
                                allCropfields.associateBy { cf ->
                                    cf.cropfieldId
                                }.filterKeys { cfid ->
                                    it.any { fdata ->
                                        fdata.cropFieldId == cfid
                                    }
                                }.values
                            )
                            activeFields = activeFields
                        }
                    activeUsers.clear()
                    // Keeps cached users whose id appears in any filter row.
                    activeUsers.addAll(AgrohistoryApp.objectsCache.usersMap
                        .filterKeys { uid ->
                            it.any { fdata -> fdata.userId == uid }
                        }.values)
                    activeUsers = activeUsers
                    activeStatuses.clear()
                    // One entry per status value, however many rows share it.
                    activeStatuses.addAll(it.map { fdata -> fdata.status }.distinct())
                    activeStatuses = activeStatuses
                }
            }
    }

    private fun addCropfieldFilter(lifecycleOwner: LifecycleOwner) {
        filterAdapters.add(
            CropfieldFilterSpinnerAdapter.createInstance(
                activeFields,
                lifecycleOwner
            ).apply {
                // Restores the saved checked ids so a rebuilt adapter shows the previous
                // selection.
                if (filteredFields.isNotEmpty())
                    setCheckedItems(filteredFields.split(",").toTypedArray())
            }
        )
    }

    private fun addUsersFilter() {
        filterAdapters.add(
            UserFilterSpinnerAdapter.createInstance(
                activeUsers,
                AgrohistoryApp.getStringRes(R.string.users)
            ).apply {
                if (filteredUsers.isNotEmpty())
                    setCheckedItems(filteredUsers.split(",").toTypedArray())
            }
        )
    }

    private fun addStatusFilter() {
        // Each status label gets its array index as id and is kept only if that index is active.
        // For example, active statuses {0, 2} keep the first and third labels.
        val statuses = AgrohistoryApp.getStringArrayRes(R.array.crop_pile_statuses).mapIndexed { i, s ->
            StringSearchableItem(i, s)
        }.filter { i ->
            activeStatuses.contains(i.id.toIntOrNull())
        }
        // The status set is copied here, so statuses that become active later are not shown in
        // this adapter.
        filterAdapters.add(
            DefaultFilterSpinnerAdapter.createInstance(
                statuses.toMutableSet(),
                AgrohistoryApp.getStringRes(R.string.status)
            ).apply {
                if (filteredStatuses.isNotEmpty())
                    setCheckedItems(filteredStatuses.split(",").toTypedArray())
            }
        )
    }

    /**
     * Appends one adapter each for cropfield, user and status, in that order; calling it again
     * appends another three.
     */
    fun addFilters(lifecycleOwner: LifecycleOwner) {
        addCropfieldFilter(lifecycleOwner)
        addUsersFilter()
        addStatusFilter()
    }

    companion object {
        /**
         * Key under which the cropfield id is read from the SavedStateHandle.
         */
        const val ARG_FIELD_ID = "arg_field_id"
    }
}
