/*
 * Pulls disease records from the server in pages of up to 1000 after the stored modified-id marker
 * and writes each page locally: records, then instructions, then photo file info with thumbnail
 * downloads. After each page the marker moves to that page's highest modifiedId, so the next
 * request continues from there. The loop ends on an empty page or on cancellation, which is
 * checked between every stage.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.DiseaseFull
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

class SyncDiseaseFull: ABase(), ServerSync.SyncPart {
    companion object {
        val TAG = SyncDiseaseFull::class.java.simpleName
    }
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_diseases_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {

        val name = "disease_full"
        var modifiedId = ss.currentUser.getModifiedId(name, true)

        var result: List<DiseaseFull>
        var numInsUpd = 0
        while (!ss.syncIsCancelled()) {
            result = ServerSync.webApi.getDiseaseFull(modifiedId, 1000)
            if (ss.syncIsCancelled()) break
            if (result.isEmpty()) break
            AppDb.getInstance().DAO().insertDiseaseFull(*result.toTypedArray())
            numInsUpd += result.count()
            if (ss.syncIsCancelled()) break

            // The order: disease_full, disease_full_instructions, file_info, file_data
            result.forEach{ diseaseFull ->
                AppDb.getInstance().DAO().deleteDiseaseFullInstructions(diseaseFull.id)
                // Instructions are replaced, not merged: the delete above clears the disease's old
                // rows, and a null instructionsJson leaves it with none.
                AppDb.getInstance().DAO().insertDiseaseFullInstruction(*(diseaseFull.instructionsJson ?: arrayOf()))
            }
            if (ss.syncIsCancelled()) break

            for (diseaseFull in result) {
                AppDb.getInstance().DAO().insertFileInfo(*diseaseFull.photos.map { it.toFileInfo(diseaseFull.id, "disease" )}.toTypedArray())
                diseaseFull.photos.forEach { it.downloadThumbnail("disease", ss.syncCallback as U.OnDownloadProgress) }
                // This break only leaves the photo loop; the check after the loop then leaves the
                // page loop.
                if (ss.syncIsCancelled()) break
            }
            if (ss.syncIsCancelled()) break

            // maxOf throws on an empty list, which the empty-page break above rules out.
            val maxModifiedId = result.maxOf { it.modifiedId }
            // The first sync sets the marker, later ones update it
            when {
                // A marker of 0 means nothing was synced yet, so a first page with ids up to 5400
                // calls setModifiedId with 5400 and later pages take the update branch.
                modifiedId == 0L -> {
                    ss.currentUser.setModifiedId(name, maxModifiedId, true)
                }
                else -> {
                    ss.currentUser.updateModifiedId(name, maxModifiedId, true)
                }
            }

            modifiedId = maxModifiedId
        }
        Log.i(TAG, "ins/upd: $numInsUpd")
        return RunStatus(0, 0)
    }
}
