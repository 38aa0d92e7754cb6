/*
 * Pulls weed records from the server in batches, using a per-user modifiedId cursor, and stores
 * them with their photo file records and thumbnails. Each pass writes the records, then the
 * photos, and only then saves the largest modifiedId as the new cursor. Cancellation is checked
 * between stages, and stopping early leaves the cursor where it was.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

class SyncWeedFull(
) : ABase(), ServerSync.SyncPart {

    companion object {
        val TAG: String = SyncWeedFull::class.java.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_weed_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var lastModifiedId = ss.currentUser.getModifiedId("weed_full", true)
        var count = 0
        // The loop stops when the server returns nothing more or the sync is cancelled.
        while (!ss.syncIsCancelled()) {
            val list = ServerSync.webApi.getWeedFull(lastModifiedId, 1000)
            if (ss.syncIsCancelled())
                break

            if (list.isEmpty())
                break

            AppDb.getInstance().DAO().insertWeedFull(*list.toTypedArray())
            count += list.size

            if (ss.syncIsCancelled())
                break

            for (el in list) {
                val fileInfoList = el.photos.map { photo -> photo.toFileInfo(el.id, "weed") }
                AppDb.getInstance().DAO().insertFileInfo(*fileInfoList.toTypedArray())
                for (photo in el.photos) {
                    photo.downloadThumbnail("weed", ss.syncCallback as U.OnDownloadProgress)
                }
                if (ss.syncIsCancelled())
                    // This exits only the photo loop; the check after it exits the whole sync.
                    break
            }

            if (ss.syncIsCancelled())
                break

            // For example, modifiedIds 3, 8, 6 leave 8 as the next cursor.
            var maxModifiedId = list.first().modifiedId
            for (el in list)
                if (maxModifiedId < el.modifiedId)
                    maxModifiedId = el.modifiedId

            // A cursor of 0 means none is stored yet, so it is created rather than updated.
            if (lastModifiedId == 0L)
                ss.currentUser.setModifiedId("weed_full", maxModifiedId, true)
            else
                ss.currentUser.updateModifiedId("weed_full", maxModifiedId, true)

            lastModifiedId = maxModifiedId
        }
        Log.i(TAG, "ins/upd: $count")
        return RunStatus(0, 0)
    }
}
