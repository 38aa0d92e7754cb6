/*
 * Downloads users from the server in batches of 1000, starting after the stored "all_users"
 * modifiedId. Each batch is upserted into the local database, and its images are loaded. The
 * cursor then moves to the batch's largest modifiedId, and the cached user list is reset. The loop
 * stops on cancellation or an empty batch.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

class SyncUsers: ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_users_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var winf = 0
        var modified_id: Long = CurrentUser.getModifiedId(ss.currentUser, "all_users", true)
        do {
            if (ss.syncIsCancelled())
                break
            // Keeps the cursor as it was before the scan below raises it, so set or update is
            // chosen by the starting value.
            val modified_id_init: Long = modified_id
            val users = ServerSync.webApi.getUsers(modified_id, 1000)
            if (users.isEmpty())
                break
            AppDb.getInstance().DAO().upsertUser(*users.toTypedArray())
            winf += users.size
            if (ss.syncIsCancelled())
                break

            ServerSync.loadSimpleImages(users, "users", ss.syncCallback as U.OnDownloadProgress)
            // continue loading after the largest modifiedId of this batch
            for (user in users) {
                // For example, with cursor 4 and users at 6, 10 and 8, the cursor ends at 10.
                if (user.modifiedId > modified_id)
                    modified_id = user.modifiedId
            }
            if (modified_id_init == 0L)
                CurrentUser.setModifiedId(ss.currentUser, "all_users", modified_id, true)
            else
                CurrentUser.updateModifiedId(ss.currentUser, "all_users", modified_id, true)

            // update user in cache
            AgrohistoryApp.getObjectsCache().resetUsersList()

        } while (true)
        Log.i(TAG, "ins/upd/del: $winf")
        return RunStatus(0, 0)
    }

    companion object {
        val TAG: String = SyncUsers::class.java.simpleName
    }
}
