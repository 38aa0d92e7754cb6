/*
 * Downloads seeds and then varieties from the server in pages of 100 and writes them to the local
 * database, then uploads the user's pending local seeds with PUT. Each download resumes from a
 * per-user modification watermark, and the watermark is saved after every page, so an interrupted
 * run continues after the last stored page. Cancellation is checked between steps, and a cancel
 * during the seed download returns before varieties and the upload.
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
import ru.beltarel.agrohistory.obj.Seed
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncSeeds : ServerSync.SyncPart, ABase() {

    companion object {
        val TAG = SyncSeeds::class.simpleName
    }

    init {
        super.Name = AgrohistoryApp.getStringRes(R.string.sync_seeds_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {

        // A watermark of 0 means none is stored yet, which chooses setModifiedId rather than
        // updateModifiedId in the loop.
        var updId = ss.currentUser.getModifiedId(T.seed.toString(), true)
        var maxUpdId = updId

        var insCount = 0
        var delCount = 0

        // Read once before paging, this snapshot of pending local seeds shields their ids from
        // server deletions and is handed to replaceResourcesWithTheSameCode1C on every page.
        val seeds = AppDb.getInstance().DAO().loadSeedsForSync(ss.currentUser.clientId)

        // If the run is already cancelled, an empty list skips the loop entirely.
        var newSeeds = if (ss.syncIsCancelled()) emptyList<Seed>() else ServerSync.webApi.getSeeds(maxUpdId, 100)

        while (!ss.syncIsCancelled() && newSeeds.isNotEmpty()) {

            // deleted on the server and not among the local seeds waiting for sync
            val insAndDelSeeds = newSeeds.filter { seed -> seed.isDeleted && !seeds.map { it.id }.contains(seed.id) }
            // Server-deleted records are stored as rows, except those whose id matches a pending
            // local seed, so local edits awaiting upload are kept.
            AppDb.getInstance().DAO().upsertSeed(*insAndDelSeeds.toTypedArray())
            insCount += insAndDelSeeds.size

            if (ss.syncIsCancelled()) break

            val updSeeds = newSeeds.filter { !it.isDeleted }
            AppDb.getInstance().DAO().upsertSeed(*updSeeds.toTypedArray())
            delCount += updSeeds.size

            if (ss.syncIsCancelled()) break

            ResourceItem.replaceResourcesWithTheSameCode1C(seeds, updSeeds)

            // The loop guarantees the page is not empty here; for modifiedIds 5, 9 and 7 the next
            // request starts after 9.
            maxUpdId = newSeeds.maxOf { it.modifiedId }
            if (updId == 0L)
                ss.currentUser.setModifiedId(T.seed.toString(), maxUpdId, true)
            else
                ss.currentUser.updateModifiedId(T.seed.toString(), maxUpdId, true)

            updId = maxUpdId

            // The cached list is reset after every page so readers see the seeds stored so far.
            AgrohistoryApp.objectsCache.resetSeedsList()

            if (ss.syncIsCancelled()) break
            newSeeds = ServerSync.webApi.getSeeds(maxUpdId, 100)
        }

        Log.i(TAG, "ins/upd: $delCount, del: $insCount")

        if (ss.syncIsCancelled()) return RunStatus(0, 0)

        updId = ss.currentUser.getModifiedId("variety", true)

        delCount = 0
        insCount = 0

        if (!ss.syncIsCancelled()) {
            var newVarieties = ServerSync.webApi.getVarieties(updId, 100)

            // Cancellation is checked only at the end of each page, so a page already fetched is
            // always stored.
            while (newVarieties.isNotEmpty()) {

                // Deleted and live varieties are inserted together, and the counts below split
                // them afterwards.
                AppDb.getInstance().DAO().insertVariety(*newVarieties.toTypedArray())

                maxUpdId = newVarieties.maxOf { it.modifiedId }
                if (updId == 0L)
                    ss.currentUser.setModifiedId("variety", maxUpdId, true)
                else
                    ss.currentUser.updateModifiedId("variety", maxUpdId, true)

                updId = maxUpdId

                insCount += newVarieties.count { !it.isDeleted }
                delCount += newVarieties.count { it.isDeleted }

                if (ss.syncIsCancelled()) break
                newVarieties = ServerSync.webApi.getVarieties(updId, 100)
            }
        }

        Log.i(TAG, "ins/upd varieties: $insCount, del: $delCount")

        // отправляем на сервер семена пользователя
        ServerSync.sendSyncableObjects(
            Seed.serializer(),
            "seeds",
            false,
            SyncableObject.HttpMethod.PUT,
            SyncableObject.REQUEST_NO_ID,
            SyncableObject.REQUEST_ID_IN_PATH,
            *AppDb.getInstance().DAO().loadSeedsForSync(ss.currentUser.clientId).toTypedArray(),
        )

        // Pending seeds for the upload are reloaded rather than taken from the snapshot, and the
        // full seeds cache is reset only after that upload.
        AgrohistoryApp.objectsCache.resetSeedsData()

        // RunStatus(0, 0) is returned here and on the cancel path alike.
        return RunStatus(0, 0)
    }

}
