/*
 * Supplies, as a no-argument function object, the stocks the DAO loads for the current user's id.
 */
package ru.beltarel.agrohistory.frg

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Stock

internal object AddItemFromDirFragmentStocks : Function0<Array<Stock>> {
    override fun invoke(): Array<Stock> =
        AppDb.getInstance().DAO().loadStocks(AgrohistoryApp.currentUser.userId)
}
