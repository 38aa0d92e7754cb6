/*
 * Synchronises inspection recommendations in both directions as one ServerSync part. Locally
 * created recommendations are uploaded first. Then, if Fitoanalyze allows reading, server changes
 * are downloaded in batches keyed by a modified-id cursor stored on the current user under
 * "recommendation". Each batch is upserted, its inventories are saved, and the cursor moves to the
 * batch maximum, so an interrupted run resumes after the last stored batch.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.Recommendation
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncRecommendations : ABase(), ServerSync.SyncPart {
    companion object {
        private val TAG = SyncRecommendations::class.simpleName

        // выслать на сервер созданные мобильным приложением рекомендации
        suspend fun sendNewRecommendations() {
            val objects = AppDb.instance.DAO().loadRecommendationsForSync()
            ServerSync.sendSyncableObjects(
                    Recommendation.serializer(),
                    "InspectionRecommendations",
                    false,
                    SyncableObject.HttpMethod.PATCH,
                    SyncableObject.REQUEST_NO_ID,
                    SyncableObject.REQUEST_ID_IN_PATH,
                    Fitoanalyze.addingEnabled(),
                    Fitoanalyze.editingEnabled(),
                    Fitoanalyze.deletingEnabled(),
                    *objects)
        }
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_recommendations_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {

        // Zero means no batch has been stored yet, which later decides between setModifiedId and
        // updateModifiedId.
        var modifiedId = ss.currentUser.getModifiedId("recommendation", true)
        var deletedItemsCount = 0
        var updatedItemsCount = 0

        // выслать на сервер рекомендации, созданные мобильным приложением
        sendNewRecommendations()

        if (!Fitoanalyze.readingEnabled()) return RunStatus(0, 0)
        if (!ss.syncIsCancelled()) {
            var recommendations: List<Recommendation> =
                    ServerSync.webApi.getRecommendations(modifiedId, 100, AgrohistoryApp.currentUser.currentYear)
            while (!ss.syncIsCancelled() && recommendations.isNotEmpty()) {
                val dao = AppDb.instance.DAO()
                dao.upsertRecommendation(*recommendations.toTypedArray())
                recommendations.forEach { it.saveInventories() }
                updatedItemsCount += recommendations.filter { !it.isDeleted }.size
                deletedItemsCount += recommendations.filter { it.isDeleted }.size
                // Stopping here leaves the cursor unchanged, so this batch is requested again on
                // the next run.
                if (ss.syncIsCancelled()) break
                // запомнить максимальный modified-id ИД в прочитанной версии
                val maxModifiedId = recommendations.map { it.modifiedId }.maxOf { it }
                if (modifiedId == 0L) ss.currentUser.setModifiedId("recommendation", maxModifiedId, true)
                else ss.currentUser.updateModifiedId("recommendation", maxModifiedId, true)
                modifiedId = maxModifiedId
                if (ss.syncIsCancelled()) break
                // The loop ends only on cancellation or when the server returns an empty list for
                // the new cursor.
                recommendations = ServerSync.webApi.getRecommendations(modifiedId, 100, AgrohistoryApp.currentUser.currentYear)
            }
        }
        Log.i(TAG, "ins/upd: $updatedItemsCount, del: $deletedItemsCount")
        // The counts are only logged; the status is always zero-zero.
        return RunStatus(0, 0)
    }
}
