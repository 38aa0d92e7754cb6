/*
 * Holds one directory entry, reading the directory type and item id from saved state and picking a
 * database query by type. The LiveData is chosen once, at construction, so later changes to the
 * saved arguments do not switch queries.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.DirectoryItemFull

class DirectoryItemViewModel(
    private val state: SavedStateHandle,
) : ViewModel() {
    companion object {
        const val ARG_DIRECTORY_TYPE = "arg_directory_type"
        const val ARG_DIRECTORY_ITEM_ID = "arg_directory_item_id"
    }

    /**
     * Both arguments are required; if either is missing, construction fails with
     * NullPointerException.
     */
    val directoryType = state.get<String>(ARG_DIRECTORY_TYPE) !!
    val itemId = state.get<String>(ARG_DIRECTORY_ITEM_ID) !!

    /**
     * For example, "WeedsController" loads the weed with itemId; an unknown type yields an empty
     * MutableLiveData that never emits.
     */
    val itemLiveData: LiveData<DirectoryItemFull> = when(directoryType) {
        "StocksController" -> AppDb.getInstance().DAO().loadSingleStockFullAsync(itemId) as LiveData<DirectoryItemFull>
        "VerminController" -> AppDb.getInstance().DAO().loadSingleVerminFullAsync(itemId) as LiveData<DirectoryItemFull>
        "WeedsController" -> AppDb.getInstance().DAO().loadSingleWeedFullAsync(itemId) as LiveData<DirectoryItemFull>
        "DiseasesController" -> AppDb.getInstance().DAO().loadSingleDiseaseFullAsync(itemId) as LiveData<DirectoryItemFull>
        else -> MutableLiveData<DirectoryItemFull>()
    }
}
