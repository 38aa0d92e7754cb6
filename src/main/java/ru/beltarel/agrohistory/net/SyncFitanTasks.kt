/*
 * Uploads locally pending fitan tasks, then, only when the "fitan_sync_date" preference is true,
 * downloads changed tasks from the server page by page. Each page holds up to 100 rows and is
 * requested from the user's stored modifiedId cursor for the fitan_task table. The code upserts
 * each page, advances the cursor to the highest modifiedId in it and repeats until a page is empty
 * or the sync is cancelled. Both paths return RunStatus(0, 0).
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.FitanTask
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncFitanTasks : ABase(), ServerSync.SyncPart {
    override suspend fun run(ss: ServerSync): RunStatus {
        // The upload runs before the preference check, so it happens even when the download is
        // skipped, and its Boolean result is ignored.
        sendNewTasks()

        if (!AgrohistoryApp.prefs.getBoolean("fitan_sync_date", false)) {
            return RunStatus(0, 0)
        }

        // A cursor of 0 makes the first save below call setModifiedId rather than
        // updateModifiedId.
        var modifiedId = ss.currentUser.getModifiedId(T.fitan_task.toString())
        var startModifiedId: Long = modifiedId
        val parentRowId = "00000000-0000-0000-0000-000000000000"

        var count = 0
        if (!ss.syncIsCancelled()) {
            val maxRows = 100
            var list: List<FitanTask> =
                ServerSync.webApi.getFitanTasks(ss.currentUser.currentYear, modifiedId, maxRows, ss.currentUser.currentLayerId, parentRowId)
            while (!ss.syncIsCancelled() && list.isNotEmpty()) {

                AppDb.instance.DAO().upsertFitanTask(*list.toTypedArray())

                count += list.size

                if (ss.syncIsCancelled()) {
                    break
                }

                // For example, with a cursor of 500 and page ids 510, 530 and 520, the cursor
                // becomes 530 and the next request starts from 530.
                list.forEach { if (it.modifiedId > modifiedId) modifiedId = it.modifiedId }
                if (startModifiedId == 0L) {
                    ss.currentUser.setModifiedId(T.fitan_task.toString(), modifiedId)
                } else {
                    ss.currentUser.updateModifiedId(T.fitan_task.toString(), modifiedId)
                }
                // After the first save the cursor is nonzero in the normal case, so later pages go
                // through updateModifiedId.
                startModifiedId = modifiedId

                if (ss.syncIsCancelled()) {
                    break
                } else {
                    list = ServerSync.webApi.getFitanTasks(
                        ss.currentUser.currentYear,
                        modifiedId,
                        maxRows,
                        ss.currentUser.currentLayerId,
                        parentRowId
                    )
                }
            }
        }

        // The count holds every row received, with no split between inserts, updates and
        // deletions.
        Log.i(TAG, "ins/upd/del: " + count)
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncFitanTasks::class.simpleName

        /**
         * Sends the current client's tasks from loadFitanTasksForSync to "InspectionTasks/v2" as
         * PATCH requests with the id in the path, and returns the result of sendSyncableObjects.
         */
        suspend fun sendNewTasks(): Boolean {
            val items = AppDb.instance.DAO().loadFitanTasksForSync(AgrohistoryApp.currentUser.clientId)
            return ServerSync.sendSyncableObjects(FitanTask.serializer(), "InspectionTasks/v2", false, SyncableObject.HttpMethod.PATCH, SyncableObject.REQUEST_ID_IN_PATH, SyncableObject.REQUEST_ID_IN_PATH, *items)
        }
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_fitan_tasks_name)
    }
}
