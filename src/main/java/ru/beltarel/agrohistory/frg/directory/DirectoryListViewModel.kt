/*
 * Holds the state of a directory list screen whose kind is fixed by a saved-state argument.
 * loadData turns the name filter into a wildcard pattern, builds a Paging Pager over the matching
 * DAO query for that kind and stores its flow in Compose state, which getDirectoryFlow exposes to
 * the UI. For stocks it also refreshes fullness. getDirectoryFlow returns null until loadData has
 * run at least once. The open methods push detail fragments through the main activity.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.directory.stocks.StockDetailsFragment
import ru.beltarel.agrohistory.obj.DirectoryItemFull
import ru.beltarel.agrohistory.obj.Fullness
import ru.beltarel.agrohistory.util.saveable

/**
 * Creation fails with a NullPointerException when the saved state lacks ARG_DIRECTORY_TYPE,
 * because directoryType is read with !!.
 */
class DirectoryListViewModel(private val state: SavedStateHandle) : ViewModel() {
    /**
     * Тип справочника для отображения на экране.
     */
    val directoryType: String = state[ARG_DIRECTORY_TYPE]!!

    /**
     * Содержит текст фильтра имени записей справочника.
     */
    var nameFilter: String by state.saveable { mutableStateOf("") }

    /**
     * Состояние загруженных для постранчного отображения справочники.
     */
    private val directoryFlowState: MutableState<Flow<PagingData<DirectoryItemFull>>?> = mutableStateOf(null)

    /**
     * Возвращает список заполнений для обновления справочника складов.
     */
    var fullness: List<Fullness> = emptyList()
        /**
         * Stays empty unless directoryType is StocksController, since only that branch of loadData
         * assigns it.
         */
        private set

    /**
     * Возвращает загруженные данные для постраничного отображения справочников.
     */
    fun getDirectoryFlow(): Flow<PagingData<DirectoryItemFull>>? {
        // Null until the first loadData call; because the flow lives in Compose state, composables
        // reading it recompose when loadData swaps in a new flow.
        return directoryFlowState.value
    }

    /**
     * Возвращает заголовок страницы справочника.
     */
    fun getTitle(): String {
        // Unknown directory types yield "?" rather than failing.
        return when (directoryType) {
            "StocksController" -> AgrohistoryApp.getStringRes(R.string.stocks_title_name)
            "VerminController" -> AgrohistoryApp.getStringRes(R.string.vermin_title)
            "WeedsController" -> AgrohistoryApp.getStringRes(R.string.weeds_title)
            "DiseasesController" -> AgrohistoryApp.getStringRes(R.string.diseases_title)
            else -> "?"
        }

    }

    /**
     * Метод загрузки данных для постраничного отображения справочников.
     */
    @Suppress("UNCHECKED_CAST")
    fun loadData(nameFilter: String) {
        // Предпологаем, что при отсутствии изменений вызов этого метода не нужен.
        if (getDirectoryFlow() != null && nameFilter == this.nameFilter) return

        // Stored before querying so the early-return check above compares against the latest
        // filter on the next call.
        this.nameFilter = nameFilter

        // Blank or whitespace-only input becomes "%", which matches every name; "wheat" becomes
        // "%wheat%", matching the text anywhere in the name.
        val filterValue = if (nameFilter.isBlank()) "%"
        else "%$nameFilter%"

        // Types outside the four known names leave the flow untouched, so it stays null on a first
        // load.
        when (directoryType) {
            "StocksController" -> {
                // Each call builds a new Pager with 50-item pages; the lambda is a PagingSource
                // factory, so the query runs again on every invalidation.
                val stocksListFlow = Pager(PagingConfig(pageSize = 50)) {
                    // Only stock rows are also restricted by the current user's id.
                    AppDb.instance.DAO().loadStockFull(filterValue, AgrohistoryApp.currentUser.userId)
                }.flow as Flow<PagingData<DirectoryItemFull>>

                setDirectoryFlow(stocksListFlow)

                // This call returns its list directly, so loadData waits for it, and every stocks
                // reload replaces fullness.
                fullness = AppDb.instance.DAO().loadFullnessAsync()
            }
            "VerminController" -> {
                // Vermin, weeds and diseases use the same page size and filter pattern but no user
                // restriction.
                val verminListFlow = Pager(PagingConfig(pageSize = 50)) {
                    AppDb.instance.DAO().loadVerminFull(filterValue)
                }.flow as Flow<PagingData<DirectoryItemFull>>

                setDirectoryFlow(verminListFlow)
            }
            "WeedsController" -> {
                val weedsListFlow = Pager(PagingConfig(pageSize = 50)) {
                    AppDb.instance.DAO().loadWeedFull(filterValue)
                }.flow as Flow<PagingData<DirectoryItemFull>>

                setDirectoryFlow(weedsListFlow)
            }
            "DiseasesController" -> {
                val diseasesListFlow = Pager(PagingConfig(pageSize = 50)) {
                    AppDb.instance.DAO().loadDiseaseFull(filterValue)
                }.flow as Flow<PagingData<DirectoryItemFull>>

                setDirectoryFlow(diseasesListFlow)
            }
        }
    }

    /**
     * Метод открывает страницу выбранной записи справочника.
     */
    fun openDirectoryItemPage(directoryItemId: String) {
        // If mainActivity is null, navigation is silently skipped.
        val fragment = DirectoryItemFragment.newInstance(directoryType, directoryItemId)
        AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
    }

    /**
     * Метод открывает детализацию справочника складов.
     */
    fun openStockDetails(itemId: String) {
        // Same null-skipping navigation, to stock details for the given id with a fixed second
        // argument of 1.
        AgrohistoryApp.mainActivity?.setCurrentFragment(StockDetailsFragment.newInstance(itemId, 1), true, null)
    }

    /**
     * Метод сохраняет сущности загруженные для постранчного отображения.
     */
    private fun setDirectoryFlow(flow: Flow<PagingData<DirectoryItemFull>>) {
        // Assigning a new flow, rather than changing the old one, is what notifies readers of
        // getDirectoryFlow.
        directoryFlowState.value = flow
    }

    /**
     * Holds the SavedStateHandle key that must carry the directory type read by the constructor.
     */
    companion object {
        /**
         * Аргументы экрана.
         */
        const val ARG_DIRECTORY_TYPE = "arg_directory_type"
    }
}
