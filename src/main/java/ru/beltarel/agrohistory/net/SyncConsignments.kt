/*
 * Pushes local consignments to the server, then pulls changed consignments for the current year
 * page by page, applying deletions, upserts and their items to the local database. Progress is
 * tracked by a modified-id marker stored on the current user and advanced after each page, so a
 * cancel between steps keeps what was already applied. After the loop, consignments the DAO
 * reports as synced without a number are removed locally.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Consignment
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncConsignments : ABase(), ServerSync.SyncPart {
    companion object {
        val TAG = SyncConsignments::class.simpleName
    }

    init {
        Name =
            AgrohistoryApp.getStringRes(R.string.sync_consignments_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var refId = ss.currentUser.getModifiedId(T.consignment.toString())
        // last stored id: zero means nothing was stored yet
        var storedRefId = refId
        var totalInsert = 0
        var totalDelete = 0

        // The upload comes before any cancellation check, so local changes are sent even when the
        // sync is cancelled at once; the three enabled flags go along with the PATCH request
        // settings.
        val fromApp = AppDb.getInstance().DAO().loadConsignmentsForSync(ss.currentUser.clientId)
        ServerSync.sendSyncableObjects(
            Consignment.serializer(),
            "Inventory/Consignments",
            true,
            SyncableObject.HttpMethod.PATCH,
            SyncableObject.REQUEST_NO_ID,
            SyncableObject.REQUEST_ID_IN_QUERY,
            Consignment.addingEnabled(),
            Consignment.editingEnabled(),
            Consignment.deletingEnabled(),
            *fromApp
        )

      if (!ss.syncIsCancelled()) {
            var actuals = ServerSync.webApi.getConsignments(refId, 100, ss.currentUser.currentYear)
            while (!ss.syncIsCancelled() && actuals.isNotEmpty()) {
                val consignments2Delete = actuals.filter { it.isDelete }
                AppDb.getInstance().DAO().deleteConsignment(*consignments2Delete.toTypedArray())
                totalDelete += consignments2Delete.size
                if (ss.syncIsCancelled()) {
                    break
                }
                val consignments2Upsert = actuals.filter { it.isDelete.not() }
                for (c in consignments2Upsert) {
                    android.util.Log.i(TAG, "Upsert: $c")
                    AppDb.getInstance().DAO().upsertConsignment(
                        c
                    )
                }
                totalInsert += consignments2Upsert.size
                // Items are inserted only after every consignment of the page has been upserted;
                // the !! makes a non-deleted consignment arriving without items throw.
                for (c in consignments2Upsert) {
                    AppDb.getInstance().DAO().insertConsignmentItem(*c.items!!)
                }
                if (ss.syncIsCancelled()) {
                    break
                }
                // The marker only grows and also counts deleted entries; e.g. refId 120 with page
                // ids 130, 90 and 175 ends at 175.
                for (c in actuals) {
                    if (c.modifiedId > refId) {
                        refId = c.modifiedId
                    }
                }
                // storedRefId, not refId, picks set versus update, because refId has already
                // moved; after the first save it is non-zero, so later pages update.
                if (storedRefId == 0L) {
                    ss.currentUser.setModifiedId(T.consignment.toString(), refId)
                } else {
                    ss.currentUser.updateModifiedId(T.consignment.toString(), refId)
                }
                storedRefId = refId
                if (ss.syncIsCancelled()) {
                    break
                }
                actuals = ServerSync.webApi.getConsignments(refId, 100, ss.currentUser.currentYear)
            }
        }
        Log.i(TAG, "ins/upd: $totalInsert, del: $totalDelete")
        // This cleanup runs whether or not the sync was cancelled.
        for (c in AppDb.getInstance().DAO().loadSyncedConsignmentsWithoutNumber(AgrohistoryApp.getCurrentUser().clientId)) {
            Log.w(TAG, "Locally created consignment ${c.name} with QR number ${c.numberQr} was already added by someone else and thus will be removed")
            AppDb.getInstance().DAO().deleteConsignment(c)
        }
        return RunStatus(0,0)
    }
}
