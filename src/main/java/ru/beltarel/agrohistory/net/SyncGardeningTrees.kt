/*
 * Pulls gardening trees from the server in pages keyed by a modification id and applies each page
 * to the local database, deleting rows flagged as deleted and upserting the rest. The loop ends on
 * an empty page or when the shared ServerSync reports cancellation. After each page, the highest
 * modified id is saved for the current user, and the cached field, section and row bitmaps are
 * dropped. The tree, row and section caches are reset too, so views rebuild from fresh data.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningTrees: ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_trees_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var modifiedId = AgrohistoryApp.currentUser.getModifiedId("gardening_tree")
        var insUpd = 0
        var del = 0
        while (true) {
            if (ss.syncIsCancelled()) break
            // Asks for up to 10000 trees changed after modifiedId. The request is limited to the
            // current layer when one is selected; otherwise the literal text null is sent.
            val objs = ServerSync.webApi.getGardeningTrees(
                modifiedId, 10000,
                if (AgrohistoryApp.currentUser.particularLayerSelected()) AgrohistoryApp.currentUser.currentLayerId else "null"
            )
            if (objs.isEmpty()) break
            val toDelete = objs.filter { it.isDeleted }
            AppDb.getInstance().DAO().deleteGardeningTree(*toDelete.toTypedArray())
            del += toDelete.size
            if (ss.syncIsCancelled()) break
            val toUpsert = objs.filter { !it.isDeleted }
            AppDb.getInstance().DAO().upsertGardeningTree(*toUpsert.toTypedArray())
            insUpd += toUpsert.size
            // Breaking here leaves the stored id unchanged, so the page already written to the
            // database is fetched again on the next sync.
            if (ss.syncIsCancelled()) break
            // Takes the largest modifiedId in the page as the next cursor; ids 5, 9, 7 give 9.
            val newModifiedId = objs.fold(objs.first().modifiedId, fun (acc, that) = if (acc < that.modifiedId) that.modifiedId else acc)
            // The stored id is set on the first pass and updated afterwards
            if (modifiedId == 0L)
                ss.currentUser.setModifiedId("gardening_tree", newModifiedId)
            else
                ss.currentUser.updateModifiedId("gardening_tree", newModifiedId)
            GardeningField.deleteBitmaps()
            GardeningSection.deleteBitmaps()
            GardeningRow.deleteBitmaps()
            AgrohistoryApp.objectsCache.resetGardeningTrees()
            AgrohistoryApp.objectsCache.resetGardeningRows()
            AgrohistoryApp.objectsCache.resetGardeningSections()
            modifiedId = newModifiedId
        }
        Log.i(TAG, "ins/upd: $insUpd, del: $del")
        // Returns RunStatus(0, 0) whether the loop ended by cancellation or by an empty page.
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncGardeningTrees::class.simpleName
    }
}
