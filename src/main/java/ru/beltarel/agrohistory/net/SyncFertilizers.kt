/*
 * Syncs fertilizers both ways: it pulls server changes in pages of up to 1000 after the stored
 * modified-id marker and upserts them, then PUTs the local records from loadFertilizersForSync to
 * the server. fertilizerList is read once before paging. It decides which server deletions are
 * applied and feeds the 1C-code resource replacement. Cancellation is checked between stages, and
 * the marker advances after each page.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Fertilizer
import ru.beltarel.agrohistory.obj.ResourceItem
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncFertilizers: ABase(), ServerSync.SyncPart {
    companion object {
        val TAG = SyncFertilizers::class.simpleName
    }
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_fertilizers_name)
    }
    override suspend fun run(ss: ServerSync): RunStatus {
        val name = T.fertilizer.toString()
        var modifiedId = ss.currentUser.getModifiedId(name, true)
        var maxDate = modifiedId
        var result: List<Fertilizer>
        var numInsUpd = 0
        var numDel = 0
        val fertilizerList = AppDb.getInstance().DAO().loadFertilizersForSync(ss.currentUser.clientId)
        while (!ss.syncIsCancelled()) {
            result = ServerSync.webApi.getFertilizers(modifiedId, 1000)
            if (ss.syncIsCancelled()) break
            if (result.isEmpty()) break

            // Deleted on the server and absent from the local sync list
            val deleted = result.filter { it.isDeleted && fertilizerList.map{item -> item.id}.none{ id -> it.id == id}}
            // Deleted rows are upserted with their isDeleted flag as received. For example, if
            // deleted ids 7 and 9 arrive and only 7 is in fertilizerList, only 9 is written here.
            AppDb.getInstance().DAO().upsertFertilizer(*deleted.toTypedArray())

            numDel += deleted.count()

            if (ss.syncIsCancelled()) break

            val insertUpdate = result.filter { ! it.isDeleted }
            AppDb.getInstance().DAO().upsertFertilizer(*insertUpdate.toTypedArray())
            numInsUpd += insertUpdate.count()
            if (ss.syncIsCancelled()) break

            // Highest modifiedId from the received list
            result.maxOf { it.modifiedId.toLong() }.let{
                // The marker only moves forward; a page whose highest id is not above it leaves it
                // unchanged.
                if (it > modifiedId) modifiedId = it
            }

            ResourceItem.replaceResourcesWithTheSameCode1C(fertilizerList, insertUpdate)

            when {
                // maxDate holds the marker from before this page, so only the first page of a
                // first sync takes the set branch.
                maxDate == 0L -> {
                    ss.currentUser.setModifiedId(name, modifiedId, true)
                }
                else -> {
                    ss.currentUser.updateModifiedId(name, modifiedId, true)
                }
            }
            maxDate = modifiedId
        }
        Log.i(TAG, "ins/upd: $numInsUpd, del: $numDel")

        // The list is loaded again so the upload sees the rows written by the pull above.
        ServerSync.sendSyncableObjects(Fertilizer.serializer(), "fertilizers", false, SyncableObject.HttpMethod.PUT, SyncableObject.REQUEST_NO_ID, SyncableObject.REQUEST_ID_IN_QUERY, *AppDb.getInstance().DAO().loadFertilizersForSync(ss.currentUser.clientId).toTypedArray())
        return RunStatus(0, 0)
    }
}
