/*
 * Click action that opens a StockDetailsFragment built with newInstance("", 0) on the main
 * activity. It does nothing when no main activity is set.
 */
package ru.beltarel.agrohistory.frg.directory

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.directory.stocks.StockDetailsFragment

internal object OpenNewStockDetails : () -> Unit {
    override fun invoke() {
        AgrohistoryApp.mainActivity?.setCurrentFragment(StockDetailsFragment.newInstance("", 0), true, null)
    }
}
