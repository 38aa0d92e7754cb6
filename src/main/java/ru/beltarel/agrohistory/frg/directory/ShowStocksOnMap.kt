/*
 * Switches the shared map manager into stock mode, fed by the current user's stocks loaded from
 * the database. It then shows the map fragment through the main activity.
 */
package ru.beltarel.agrohistory.frg.directory

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.mapmode.MapModeStock

internal object ShowStocksOnMap : () -> Unit {
    override fun invoke() {
        // The state is read before doChangeMode, so the state passed with the map fragment is the
        // one from before the mode switch.
        val state = AgrohistoryApp.mapManager.state
        AgrohistoryApp.mapManager.doChangeMode(
            MapModeStock(
            AppDb.getInstance().DAO().loadStocksAsync(AgrohistoryApp.currentUser.userId)
        )
        )
        AgrohistoryApp.mainActivity?.setCurrentFragment(AgrohistoryApp.mapManager.mapFragment.get(), true, state)
    }
}
