/*
 * Downloads soil protections in pages of 100 after a per-user watermark, storing server-deleted
 * records unless a local protection with that id is pending and upserting all live ones. The
 * watermark is saved after each page. The pending local protections are then uploaded with PUT to
 * "soilProtection", even when the download was cancelled, and no cache is reset.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.ResourceItem
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SoilProtection
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncSoilProtections : ServerSync.SyncPart, ABase() {

    companion object {
        val TAG = SyncSoilProtections::class.simpleName
    }

    init {
        super.Name = AgrohistoryApp.getStringRes(R.string.sync_soil_protections_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {

        var updId = ss.currentUser.getModifiedId(T.soil_protection.toString(), true)
        var maxUpdId = updId

        var insCount = 0
        var delCount = 0

        // This snapshot, taken before paging, protects pending local ids from server deletions and
        // feeds replaceResourcesWithTheSameCode1C.
        val soilProtections = AppDb.getInstance().DAO().loadSoilProtectionsForSync(ss.currentUser.clientId)

        var newProtections =
            if (ss.syncIsCancelled()) emptyList<SoilProtection>() else ServerSync.webApi.getSoilProtections(updId, 100)

        while (!ss.syncIsCancelled() && newProtections.isNotEmpty()) {

            // deleted on the server and not among the local protections waiting for sync
            val insAndDelProtections = newProtections.filter { protection ->
                protection.isDeleted && !soilProtections.map { it.id }.contains(protection.id)
            }
            // A server deletion is skipped when its id is still pending upload locally.
            AppDb.getInstance().DAO().upsertSoilProtection(*insAndDelProtections.toTypedArray())
            insCount += insAndDelProtections.size

            if (ss.syncIsCancelled()) break

            val updProtections = newProtections.filter { !it.isDeleted }
            AppDb.getInstance().DAO().upsertSoilProtection(*updProtections.toTypedArray())
            delCount += updProtections.size

            if (ss.syncIsCancelled()) break

            ResourceItem.replaceResourcesWithTheSameCode1C(soilProtections, updProtections)

            // The maximum only rises from the stored watermark: with watermark 12 and page values
            // 10 and 15, it becomes 15.
            for (x in newProtections) if (x.modifiedId > maxUpdId) maxUpdId = x.modifiedId
            // A zero watermark means no entry exists yet, so it is created; otherwise the existing
            // one is updated.
            if (updId == 0L)
                ss.currentUser.setModifiedId(T.soil_protection.toString(), maxUpdId, true)
            else
                ss.currentUser.updateModifiedId(T.soil_protection.toString(), maxUpdId, true)

            updId = maxUpdId

            if (ss.syncIsCancelled()) break
            // The next page starts after the highest modifiedId stored so far.
            newProtections = ServerSync.webApi.getSoilProtections(maxUpdId, 100)
        }

        Log.i(TAG, "ins/upd: $delCount, del: $insCount")

        ServerSync.sendSyncableObjects(
            SoilProtection.serializer(),
            "soilProtection",
            false,
            SyncableObject.HttpMethod.PUT,
            SyncableObject.REQUEST_NO_ID,
            SyncableObject.REQUEST_ID_IN_PATH,
            *AppDb.getInstance().DAO().loadSoilProtectionsForSync(ss.currentUser.clientId).toTypedArray(),
        )

        // RunStatus(0, 0) is returned whether or not the download was cancelled.
        return RunStatus(0, 0)
    }

}
