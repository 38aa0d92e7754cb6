/*
 * Pulls measurement units, then fitan params with their options, from the server into the local
 * database. Both use the same paged loop. It fetches rows newer than a per-user watermark
 * ("measurement_unit" in pages of 100, "fitan_param" in pages of 1000) and stores them. It then
 * saves the page's largest modifiedId as the new watermark and repeats until an empty page
 * arrives. run syncs units before params, and the options of each fetched param are replaced in
 * full.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncFitanParams: ABase(), ServerSync.SyncPart {
    private suspend fun syncMeasurementUnits(ss: ServerSync) {
        var modifiedId = ss.currentUser.getModifiedId("measurement_unit", true)

        var objectsCount = 0
        if (!ss.syncIsCancelled()) {
            var objectList = ServerSync.webApi.getMeasurementUnits(modifiedId, 100)
            while (objectList.size > 0) {
                // Each page is stored before the first cancellation check, so a started page is
                // always written.
                AppDb.instance.DAO().insertMeasurementUnit(*objectList.toTypedArray())
                objectsCount += objectList.size
                if (ss.syncIsCancelled()) break;
                val lastModifiedId = objectList.maxOf { it.modifiedId }
                // A watermark of 0 means none is saved yet, so the first page creates the entry
                // and later pages update it.
                if (modifiedId == 0L) {
                    ss.currentUser.setModifiedId("measurement_unit", lastModifiedId, true)
                } else {
                    ss.currentUser.updateModifiedId("measurement_unit", lastModifiedId, true)
                }
                modifiedId = lastModifiedId
                if (ss.syncIsCancelled()) break;
                objectList = ServerSync.webApi.getMeasurementUnits(modifiedId, 100)
            }
        }

        Log.i(TAG, "Measurement units: ins/upd/del: $objectsCount")
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // Units are synced first. Their counts are only logged and do not change the returned
        // status.
        syncMeasurementUnits(ss)

        var modifiedId = ss.currentUser.getModifiedId("fitan_param", true)

        var objectsCount = 0
        if (!ss.syncIsCancelled()) {
            var objectList = ServerSync.webApi.getFitanParams(modifiedId, 1000)
            while (objectList.size > 0) {
                if (ss.syncIsCancelled()) break
                AppDb.instance.DAO().upsertFitanParam(*objectList.toTypedArray())
                objectsCount += objectList.size
                if (ss.syncIsCancelled()) break

                // Deleting a param's options before inserting the fetched list means options
                // dropped on the server also disappear locally.
                for (fitanParam in objectList) {
                    AppDb.instance.DAO().deleteFitanParamOptions(fitanParam.id)
                    // options with the all-zero id are placeholders and are not stored
                    AppDb.instance.DAO().insertFitanParamOption(*(fitanParam.paramOptions.filter {
                            it.id != "00000000-0000-0000-0000-000000000000"
                        }).toTypedArray())
                }

                // For a page with modifiedIds 12, 40 and 33, the cursor becomes 40 and the next
                // request starts from it.
                val lastModifiedId = objectList.maxOf { it.modifiedId }
                if (modifiedId == 0L) {
                    ss.currentUser.setModifiedId("fitan_param", lastModifiedId, true)
                } else {
                    ss.currentUser.updateModifiedId("fitan_param", lastModifiedId, true)
                }
                modifiedId = lastModifiedId
                if (ss.syncIsCancelled()) break
                objectList = ServerSync.webApi.getFitanParams(modifiedId, 1000)
            }
        }

        Log.i(TAG, "ins/upd/del: $objectsCount")
        // The status is RunStatus(0, 0) whatever the counts and whether or not the sync was
        // cancelled.
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncFitanParams::class.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_fitan_params_name)
    }
}
