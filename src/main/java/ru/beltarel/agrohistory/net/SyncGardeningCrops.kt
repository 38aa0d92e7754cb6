/*
 * Pulls gardening crop records from the server in pages of up to 100, starting after a per-user
 * "modified id" cursor, and upserts them into the local database. After each page the cursor moves
 * to that page's highest modifiedId, so paging and later syncs resume from there. Cancellation is
 * checked between steps.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningCrops : ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_cultures_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        val log = TAG
        val entityName = "gardening_crop"

        var httpCallAffected = 0

        //crops
        var typeSince = AgrohistoryApp.currentUser.getModifiedId(entityName, true)
        if (!ss.syncIsCancelled()) {
            // Page through the server until it returns an empty batch
            while (true) {
                val arrBuf =
                    ServerSync.Companion.webApi.getGardeningCrops(
                        modifiedId = typeSince,
                        limit = 100
                    )
                if (arrBuf.isEmpty()) break
                AppDb.instance.DAO().upsertGardeningCrop(*arrBuf.toTypedArray())
                httpCallAffected += arrBuf.size
                // Checked before the cursor moves, so a cancelled page is already stored but will
                // be fetched again on the next run.
                if (ss.syncIsCancelled()) break
                arrBuf.maxOf { data -> data.modifiedId }.let {
                    // Zero means no cursor is stored yet, so it is created with setModifiedId
                    // rather than updated.
                    if (typeSince == 0L) {
                        ss.currentUser.setModifiedId(entityName, it, true)
                    } else {
                        ss.currentUser.updateModifiedId(entityName, it, true)
                    }
                    typeSince = it
                }
                if (ss.syncIsCancelled()) break
            }
        }
        Log.i(log, "ins/upd/del: $httpCallAffected")


        // Always RunStatus(0, 0); the affected count is only logged.
        return RunStatus(0, 0)
    }

    companion object {
        val TAG: String? = SyncGardeningCrops::class.simpleName
    }
}
