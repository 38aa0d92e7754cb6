/*
 * Pulls machines from the server in pages of up to 100 rows, resuming after a stored modification
 * id. Each page is upserted, its images are loaded, and the stored id is advanced. The loop ends
 * on an empty page or on cancellation, which is checked before and after the upsert, and the
 * machines cache is reset after each page.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

class SyncMachines : ABase(), ServerSync.SyncPart {

    override suspend fun run(ss: ServerSync): RunStatus {
        val limitRows = 100

        var lastId = ss.currentUser.getModifiedId(T.machine.toString(), true)
        var _lastId: Long
        var insupd = 0
        while (!ss.syncIsCancelled()) {
            _lastId = lastId
            val things = ServerSync.webApi.getMachines(lastId, limitRows)
            if (ss.syncIsCancelled() || things.isEmpty()) break
            AppDb.instance.DAO().upsertMachine(*things.toTypedArray())
            insupd += things.size
            if (ss.syncIsCancelled()) {
                break
            }
            ServerSync.loadSimpleImages(things, "machines", ss.syncCallback as U.OnDownloadProgress)
            for (el in things) {
                if (el.modifiedId > lastId) {
                    lastId = el.modifiedId
                }
            }
            // A start id of 0 means no stored record exists yet, so it is created; later pages
            // update it. For example, if the first page's highest modifiedId is 57, the id is set
            // to 57 and the next page updates it.
            if (_lastId == 0L) {
                ss.currentUser.setModifiedId(T.machine.toString(), lastId, true)
            } else {
                ss.currentUser.updateModifiedId(T.machine.toString(), lastId, true)
            }
            AgrohistoryApp.objectsCache.resetMachinesList()
        }
        Log.i(TAG, "ins/upd/del: $insupd")
        return RunStatus(0, 0)
    }

    companion object {
        const val TAG = "SyncMachines"
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_machinery_name)
    }
}
