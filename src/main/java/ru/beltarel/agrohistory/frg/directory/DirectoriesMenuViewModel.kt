/*
 * Exposes LiveData counts for diseases, vermin and weeds, plus the current user's stocks, and
 * opens the list screen for a given directory type.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Stock

class DirectoriesMenuViewModel : ViewModel() {

    val diseaseCount: LiveData<Int> by lazy { AppDb.getInstance().DAO().countDiseaseFull() }
    val verminCount: LiveData<Int> by lazy { AppDb.getInstance().DAO().countVerminFull() }
    val weedCount: LiveData<Int> by lazy { AppDb.getInstance().DAO().countWeedFull() }
    /**
     * The user id is read once, on first access, and the result is kept from then on.
     */
    val stocksCount: LiveData<List<Stock>> by lazy { AppDb.getInstance().DAO().countStockFull(AgrohistoryApp.currentUser.userId) }

    fun openDirectoryList(directoryType: String) {
        // If mainActivity is null, nothing happens.
        AgrohistoryApp.mainActivity?.apply {
            setCurrentFragment(DirectoryListFragment.newInstance(directoryType), true, null)
        }
    }
}
