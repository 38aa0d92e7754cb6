/*
 * Replaces the local gardening seasons of the current client with the full list the server
 * returns. Local seasons whose id is missing from that list are deleted, then every server season
 * is inserted. Once the list is stored, a current season is initialised if the user's current
 * season id is empty.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningSeasons : ABase(), ServerSync.SyncPart {
    companion object {
        val TAG: String = SyncGardeningSeasons::class.java.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_agroper_types_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // замещение всего списка
        val items = ServerSync.webApi.getGardeningSeasons()
        var del = 0
        // A cancelled run returns before touching the database, so the old local list stays as it
        // was.
        if (ss.syncIsCancelled()) return RunStatus(0, 0)
        else {
            // грохнем, которых нет на сервере
            AppDb.getInstance().DAO().loadGardeningSeasons(AgrohistoryApp.currentUser.clientId).forEach {
                if (items.find { ite -> ite.id == it.id } == null) {
                    AppDb.getInstance().DAO().deleteGardeningSeason(it)
                    del++
                }
            }
            if (items.isNotEmpty()) AppDb.getInstance().DAO().insertGardeningSeason(*(items.toTypedArray()))

            if (AgrohistoryApp.currentUser.currentSeason.id.isEmpty()) AgrohistoryApp.currentUser.initCurrentSeason()
        }

        Log.i(TAG, "ins/upd: "+items.size+", del: "+del)
        return RunStatus(0, 0)
    }
}
