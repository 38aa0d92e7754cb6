/*
 * Pulls vermin records from the server in batches, using a per-user modifiedId cursor, and stores
 * each batch locally with its instruction rows and photo file records, downloading thumbnails as
 * it goes. The order within a pass is: fetch, write records, write instructions, write photos,
 * then advance the cursor. A cancellation check sits between stages. Stopping early leaves the
 * cursor unmoved, so the same batch is fetched again on the next run.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

class SyncVerminFull(
) : ABase(), ServerSync.SyncPart {

    companion object {
        val TAG: String = SyncVerminFull::class.java.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_vermin_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // A stored value of 0 means no cursor has been saved yet, which decides between set and
        // update below.
        var lastModifiedId = ss.currentUser.getModifiedId("vermin_full", true)
        var count = 0
        // Ends on an empty batch or on cancellation; count is only logged and does not change the
        // returned status.
        while (!ss.syncIsCancelled()) {
            val list = ServerSync.webApi.getVerminFull(lastModifiedId, 1000)
            if (ss.syncIsCancelled())
                break

            if (list.isEmpty())
                break

            AppDb.getInstance().DAO().insertVerminFull(*list.toTypedArray())
            count += list.size

            if (ss.syncIsCancelled())
                break

            for (el in list) {
                // Old instruction rows for each id are cleared before inserting, so rows no longer
                // sent do not linger; a null instructionsJson inserts nothing.
                AppDb.getInstance().DAO().deleteDiseaseFullInstructions(el.id)
                AppDb.getInstance().DAO().insertDiseaseFullInstruction(*el.instructionsJson.orEmpty())
            }

            if (ss.syncIsCancelled())
                break

            for (el in list) {
                val fileInfoList = el.photos.map { photo -> photo.toFileInfo(el.id, "vermin") }
                AppDb.getInstance().DAO().insertFileInfo(*fileInfoList.toTypedArray())
                for (photo in el.photos) {
                    photo.downloadThumbnail("vermin", ss.syncCallback as U.OnDownloadProgress)
                }
                if (ss.syncIsCancelled())
                    // Leaves only the photo loop; the check below leaves the outer loop.
                    break
            }

            if (ss.syncIsCancelled())
                break

            // Largest modifiedId in the batch, e.g. 5, 9, 7 gives 9, so list order does not
            // matter.
            var maxModifiedId = list.first().modifiedId
            for (el in list)
                if (maxModifiedId < el.modifiedId)
                    maxModifiedId = el.modifiedId

            // The first cursor goes through setModifiedId and later ones through updateModifiedId.
            if (lastModifiedId == 0L)
                ss.currentUser.setModifiedId("vermin_full", maxModifiedId, true)
            else
                ss.currentUser.updateModifiedId("vermin_full", maxModifiedId, true)

            lastModifiedId = maxModifiedId
        }
        Log.i(TAG, "ins/upd: $count")
        return RunStatus(0, 0)
    }
}
