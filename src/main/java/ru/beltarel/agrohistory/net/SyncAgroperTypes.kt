/*
 * Pulls agroper reference data from the server into the local database as one step of ServerSync.
 * Groups and subtypes are fetched in pages of 100. Each page is written to the database, and the
 * largest modifiedId in it is then saved on the current user as the cursor for the next request,
 * so a stopped sync resumes after the last saved page. Types arrive as one full list: local rows
 * for the current client with no server match are flagged deleted, then the list is upserted.
 * Cancellation is checked between network and database steps, and counts are only logged.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.AgroperGroup
import ru.beltarel.agrohistory.obj.AgroperSubtype
import ru.beltarel.agrohistory.obj.AgroperType
import ru.beltarel.agrohistory.obj.RunStatus

class SyncAgroperTypes : ABase(), ServerSync.SyncPart {

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_agroper_types_name)
    }

    companion object {
        val TAG: String = SyncAgroperTypes::class.java.simpleName
    }

    private suspend fun syncAgroperGroups(ss: ServerSync) {
        val pageSize = 100
        var newDeletedItems = 0;
        // Cursor for paging. A value of 0 is treated below as "nothing stored yet", so the first
        // saved page uses setModifiedId instead of updateModifiedId.
        var imd = ss.currentUser.getModifiedId("agroper_group", true)
        if (!ss.syncIsCancelled()) {
            var webAgroperGroups = ServerSync.webApi.getAgroperGroups(imd, pageSize)
            while (webAgroperGroups.isNotEmpty()) {
                // The page is written before the cursor moves, so a cancel here leaves the cursor
                // behind the data and the page is fetched again next time.
                AppDb.getInstance().DAO().insertAgroperGroup(*webAgroperGroups
                    .toTypedArray())
                newDeletedItems += webAgroperGroups.size
                if (ss.syncIsCancelled()) {
                    break
                }
                // Finds the largest modifiedId in the page, without relying on the server's
                // ordering: ids 12, 40, 25 give 40, and the next request asks from 40.
                var maxModifiedId = webAgroperGroups.first().modifiedId
                webAgroperGroups.forEach {
                    if (maxModifiedId < it.modifiedId) {
                        maxModifiedId = it.modifiedId
                    }
                }
                if (imd == 0L) {
                    ss.currentUser.setModifiedId("agroper_group", maxModifiedId, true)
                } else {
                    ss.currentUser.updateModifiedId("agroper_group", maxModifiedId, true)
                }
                imd = maxModifiedId
                if (ss.syncIsCancelled()) {
                    break
                }
                webAgroperGroups = ServerSync.webApi.getAgroperGroups(imd, pageSize)
            }
        }

        Log.i(TAG, "Agroper groups: ins/upd/del: $newDeletedItems")
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        val pageSize = 100
        var newItems = 0
        var deletedItems = 0
        syncAgroperGroups(ss)
        // Types come unpaged, as a single list, and are not limited by a cursor.
        val instances = ServerSync.webApi.getAgroperTypes()
        if (ss.syncIsCancelled())
            return RunStatus(0, 0)

        val dbItems = AppDb.getInstance().DAO().loadAgroperTypes(AgrohistoryApp.getCurrentUser().clientId)
        // A local type counts as deleted when no server row has both the same id and the same
        // clientId. With local ids 1, 2, 3 and server ids 1, 3, only 2 is marked.
        dbItems.forEach {
            val ds = instances.find { ds -> ds.id == it.id && ds.clientId == it.clientId }
            if (ds == null) {
                it.isDeleted = true
                AppDb.getInstance().DAO().upsertAgroperType(it)
                deletedItems++
            }
        }

        // Upserting the whole list also restores rows marked deleted above if they reappear on the
        // server.
        if (instances.isNotEmpty()) {
            newItems += instances.size
            AppDb.getInstance().DAO().upsertAgroperType(*instances
                .toTypedArray())
        }

        Log.i(TAG, "ins/upd: $newItems, del: $deletedItems")
//////////////////////////////////////////////////////////////////////////////////////////////
// AgroperSubtype
//////////////////////////////////////////////////////////////////////////////////////////////
        newItems = 0
        // Same cursor scheme as groups, called without the extra true argument.
        var imd = ss.currentUser.getModifiedId("agroper_subtype")
        if (!ss.syncIsCancelled()) {
            var webItems = ServerSync.webApi.getAgroperSubtypes(imd, pageSize)
            // Stops on cancellation, or when the server returns an empty page after the last
            // cursor.
            while (!ss.syncIsCancelled()) {
                Log.i(TAG, "new items: ${webItems.size}")
                if (webItems.isEmpty()) {
                    break;
                }
                newItems += webItems.size
                AppDb.getInstance().DAO().upsertAgroperSubtype(*webItems
                    .toTypedArray())
                if (ss.syncIsCancelled()) {
                    break
                }
                var maxModifiedId = webItems.first().modifiedId
                webItems.forEach {
                    if (maxModifiedId < it.modifiedId) {
                        maxModifiedId = it.modifiedId
                    }
                }
                if (imd == 0L) {
                    ss.currentUser.setModifiedId("agroper_subtype", maxModifiedId)
                } else {
                    ss.currentUser.updateModifiedId("agroper_subtype", maxModifiedId)
                }
                imd = maxModifiedId
                if (ss.syncIsCancelled()) {
                    break
                }
                webItems = ServerSync.webApi.getAgroperSubtypes(imd, pageSize)
            }
        }
        Log.i(TAG, "ins/upd/del: $newItems")
        // Returns zero counts whatever was synced; the totals only reach the log.
        return RunStatus(0, 0)
    }
}
