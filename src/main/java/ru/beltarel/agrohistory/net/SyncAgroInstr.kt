/*
 * Downloads tools from the server in pages and upserts them into the local database. After each
 * page it stores the highest modifiedId seen as the resume point and resets the cached tool list.
 * The loop stops on an empty page or on cancellation.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.Tool

class SyncAgroInstr : ABase(), ServerSync.SyncPart {
    @Throws(Exception::class)
    override suspend fun run(ss: ServerSync): RunStatus {
        var l: Long
        var l1: Long
        var lmax: Long
        var n = 0

        l = AgrohistoryApp.getCurrentUser().getModifiedId(T.tool.toString(), true)
        // l1 is 0 only while no resume point has been stored yet, which selects setModifiedId over
        // updateModifiedId.
        l1 = l
        while (!ss.syncIsCancelled()) {
            val listUpd = ServerSync.webApi.getTools(l, 100)
            if (listUpd.isEmpty()) break

            AppDb.getInstance().DAO()
                .upsertTool(*listUpd.toTypedArray<Tool>())
            n += listUpd.size
            // Cancelling here keeps the upserted page without advancing the stored resume point,
            // so the next run fetches that page again.
            if (ss.syncIsCancelled()) break

            // If l is 40 and the page holds modifiedIds 41, 57 and 45, then lmax becomes 57.
            lmax = l
            for (at in listUpd) {
                if (at.modifiedId > lmax) lmax = at.modifiedId
            }
            if (l1 == 0L)
                ss.currentUser
                    .setModifiedId(T.tool.toString(), lmax, true)
            else
                ss.currentUser
                    .updateModifiedId(T.tool.toString(), lmax, true)
            l1 = lmax
            AgrohistoryApp.getObjectsCache().resetToolsList()
            if (ss.syncIsCancelled()) break
            l = lmax
        }

        Log.i(TAG, "ins/upd/del: $n")
        // The returned status is fixed and does not depend on n.
        return RunStatus(0, 0)
    }

    companion object {
        val TAG: String? = SyncAgroInstr::class.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_tools_name)
    }
}
