/*
 * Downloads techmaps from the server in batches of 100 and copies them, with their nested
 * operations, units, seeds, fertilizers and soil protections, into the local database. A stored
 * "techmap" modifiedId acts as a cursor: each request asks for records after it, and after each
 * batch it moves to the batch's largest modifiedId. The loop ends when sync is cancelled or the
 * server returns an empty batch, and run returns RunStatus(0, 0) either way.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncTechmap: ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_techmaps_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var winfo = 0
        // A value of 0 marks a user with no saved cursor, which decides between set and update
        // below.
        var modified_id: Long = CurrentUser.getModifiedId(ss.currentUser, "techmap", true);
        do {
            if (ss.syncIsCancelled())
                break
            val techmaps = ServerSync.webApi.getTechmaps(modified_id, 100)
            // An empty batch means nothing newer remains, so it ends the loop.
            if (ss.syncIsCancelled() || techmaps.isEmpty())
                break
            // Parent techmap rows are written before their child rows.
            AppDb.getInstance().DAO().insertTechmap(*techmaps.toTypedArray())
            winfo += techmaps.size
            if (ss.syncIsCancelled())
                break
            for (techmap in techmaps) {
                // orEmpty makes a null child list insert nothing instead of failing.
                AppDb.getInstance().DAO().insertTechmapOperation(*techmap.operations.orEmpty().toTypedArray())
                for (operation in techmap.operations.orEmpty()) {
                    AppDb.getInstance().DAO().insertTechmapOperationUnit(*operation.units.orEmpty().toTypedArray())
                    for (unit in operation.units.orEmpty()) {
                        AppDb.getInstance().DAO().insertTechmapOperationSeed(*unit.seeds.orEmpty().toTypedArray())
                        AppDb.getInstance().DAO().insertTechmapOperationFertilizer(*unit.fertilizers.orEmpty().toTypedArray())
                        AppDb.getInstance().DAO().insertTechmapOperationSoilProtection(*unit.soilProtections.orEmpty().toTypedArray())
                    }
                }
            }
            if (ss.syncIsCancelled())
                break
            if (ss.syncIsCancelled())
                break
            // continue loading after the largest modifiedId of this batch
            val maxModifiedId = techmaps.maxOf { it.modifiedId }
            // For example, from cursor 0 a batch with modifiedIds 5, 9 and 7 saves 9, and the next
            // request starts after 9.
            if (modified_id == 0L)
                CurrentUser.setModifiedId(ss.currentUser, "techmap", maxModifiedId, true)
            else
                CurrentUser.updateModifiedId(ss.currentUser, "techmap", maxModifiedId, true)
            modified_id = maxModifiedId
        } while (true)
        // The count covers techmaps only, not their nested rows.
        Log.i(TAG, "ins/upd: $winfo")
        return RunStatus(0, 0)
    }

    companion object {
        val TAG: String = SyncTechmap::class.java.simpleName
    }

}
