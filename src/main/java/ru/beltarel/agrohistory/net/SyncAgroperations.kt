/*
 * Sends locally changed Agroper and SubOperation records to the server, then, only if the
 * do_sync_agroper preference is on, pulls server changes page by page. Each pulled page of up to
 * 1000 records is requested for the current year and layer, starting from the stored modified-id
 * cursor. Records flagged as deleted are removed, and the rest replace their stored sub-operations
 * and are upserted with fertilizers, soil protections, seeds and fact sample points. The cursor
 * then moves to the largest modified id in the page. The send step runs even when pulling is
 * disabled.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SubOperation
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncAgroperations : ABase(), ServerSync.SyncPart {

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_agropers_name)
    }

    companion object {
        val TAG: String = SyncAgroperations::class.java.simpleName

        /**
         * Lives in the companion so it can be called without a sync instance. Both uploads use
         * PATCH and the Agroper add/edit/delete switches, so sub-operations obey the parent's
         * permission flags. They differ only in the first request-id option: REQUEST_NO_ID for
         * operations and REQUEST_ID_IN_PATH for sub-operations.
         */
        suspend fun sendNewAgropers() {
            val items = AppDb.instance.DAO().loadAgroperForSync()
            ServerSync.sendSyncableObjects(Agroper.serializer(), "AgrOperation", false, SyncableObject.HttpMethod.PATCH, SyncableObject.REQUEST_NO_ID, SyncableObject.REQUEST_ID_IN_PATH,
                    Agroper.addingEnabled(), Agroper.editingEnabled(), Agroper.deletingEnabled(), *items)

            val items2 = AppDb.instance.DAO().loadSuboperationsForSync()
            ServerSync.sendSyncableObjects(SubOperation.serializer(), "v2/AgrOperationUnits", false, SyncableObject.HttpMethod.PATCH, SyncableObject.REQUEST_ID_IN_PATH, SyncableObject.REQUEST_ID_IN_PATH,
                Agroper.addingEnabled(), Agroper.editingEnabled(), Agroper.deletingEnabled(), *items2)
        }
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // отправляем новые операции
        sendNewAgropers()

        // The preference defaults to false, so pulling is off until it is explicitly enabled.
        if (! AgrohistoryApp.prefs.getBoolean("do_sync_agroper", false))
            return RunStatus(0, 0) // не тянем операции с сервера - выходим
        // This is the paging cursor; each request passes it, and it is advanced and persisted
        // after every stored page.
        var maxModifiedId = ss.currentUser.getModifiedId(T.agroper.toString(), false)

        var numInsUps = 0
        var numDel = 0
        while (true) {
            if (ss.syncIsCancelled()) break
            // This keeps the cursor value from before the page so the save step can choose between
            // setModifiedId and updateModifiedId.
            var prevMaxModifiedId = maxModifiedId
            val tmp = ServerSync.webApi.getAgropers(ss.currentUser.currentYear, maxModifiedId, 1000, ss.currentUser.currentLayerId)
            if (ss.syncIsCancelled()) break
            Log.i(TAG, "new items: ${tmp.size}")
            // An empty page ends the pull.
            if (tmp.isEmpty()) break

            // Deletions are applied before inserts and updates of the same page.
            val del = tmp.filter { it.isDeleted }
            AppDb.instance.DAO().deleteAgroper(*(del.toTypedArray()))
            numDel += del.size
            if (ss.syncIsCancelled()) break

            val insUps = tmp.filter { !it.isDeleted }
            // удаление; запрос участков - для выборки из прочитанных tmp
            insUps.forEach {
                // Stored sub-operations are deleted before the upserts below, so any sub-operation
                // missing from the server copy does not remain locally.
                AppDb.instance.DAO().deleteAgroperSuboperations(it.agroperId)
                it.requestSamplePoints()
            }
            // сохранение Agroper
            for (uPart in insUps)
                try {
                    AppDb.instance.DAO().upsertAgroper(uPart)
                } catch (e: Exception) {
                    Log.w(TAG, "Object: $uPart")
                    // Rethrowing aborts the whole run. The cursor for this page has not been saved
                    // yet, but deletions already made have been applied, so the next run
                    // re-fetches the same page.
                    throw e
                }
            // Children are written only after every parent in the page has been upserted.
            for (agr in insUps) {
                // сохранение SubOperation
                for (uPart in agr.suboperations)
                    try {
                        AppDb.instance.DAO().upsertSuboperation(uPart)
                    } catch (e: Exception) {
                        Log.w(TAG, "Object: $uPart")
                        throw e
                    }
                // сохранение отдельных объектов (fertilizer...)
                for (uPart in agr.suboperations) {
                    // A null list means nothing of that kind is stored for the sub-operation.
                    uPart.fertilizers?.forEach {
                        try {
                            AppDb.instance.DAO().insertFertilizer(it)
                        } catch (e: Exception) {
                            Log.w(TAG, "Object: $it")
                            throw e
                        }
                    }
                    uPart.soilProtections?.forEach {
                        try {
                            AppDb.instance.DAO().insertSoilProtection(it)
                        } catch (e: Exception) {
                            Log.w(TAG, "Object: $it")
                            throw e
                        }
                    }
                    uPart.seeds?.forEach {
                        try {
                            AppDb.instance.DAO().insertSuboperationSeed(it)
                        } catch (e: Exception) {
                            Log.w(TAG, "Object: $it")
                            throw e
                        }
                    }
                }
                // сохранение факта Agroper (SamplePoi)
                agr.saveFactSamplePointsToDb()
            }
            numInsUps += insUps.size

            // наибольший ModifiedId среди полученных объектов
            for (i in tmp)
                if (i.modifiedId > maxModifiedId) {
                    maxModifiedId = i.modifiedId
                }
            // A zero cursor before the page selects setModifiedId; any other value selects
            // updateModifiedId.
            if (prevMaxModifiedId == 0.toLong())
                ss.currentUser.setModifiedId(T.agroper.toString(), maxModifiedId, false)
            else
                ss.currentUser.updateModifiedId(T.agroper.toString(), maxModifiedId, false)
        }

        Log.i(TAG, "ins/upd: $numInsUps, del: $numDel")

        // The result is always RunStatus(0, 0), and the counts appear only in the log.
        return RunStatus(0, 0)
    }
}
