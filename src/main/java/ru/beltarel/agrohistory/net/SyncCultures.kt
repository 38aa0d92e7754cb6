/*
 * Downloads cultures and their stages in portions of up to 100 and reconciles the locally stored
 * stages against them. The not-used culture is fetched once and appended, with the current client
 * id, to the first portion only, so it is stored even when the server has no newer cultures. For
 * each portion, the cultures are upserted, stages missing from the server are marked deleted, the
 * highest modifiedId is saved as the cursor, and cached bitmaps are dropped. The next portion is
 * then requested from that cursor, and the cultures cache is reset once after the loop, even after
 * cancellation.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CultureItem
import ru.beltarel.agrohistory.obj.CultureStageItem
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.RunStatus

class SyncCultures : ABase(), ServerSync.SyncPart {

    companion object {
        const val TAG = "SyncCultures"
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_cultures_name)
    }

    @Throws(Exception::class)
    override suspend fun run(ss : ServerSync) : RunStatus {
        var lastModifiedId = ss.currentUser.getModifiedId(T.culture.toString(), true)

        var totalInserted = 0
        var totalInsertedStages = 0
        var totalDeletedStages = 0
        // t holds the last saved cursor; 0 means nothing is stored yet, so the first save uses
        // setModifiedId and later saves use updateModifiedId.
        var t = lastModifiedId

        var notUsedCulture : CultureItem? = ServerSync.webApi.getCultureNotUsed()

        if (!ss.syncIsCancelled()) {
            var itemsToLoad = ServerSync.webApi.getCultures(lastModifiedId, 100)

            while (!ss.syncIsCancelled()) {
                notUsedCulture?.let {
                    it.client = AgrohistoryApp.currentUser.clientId
                    itemsToLoad = itemsToLoad.plus(it)
                }

                if (itemsToLoad.isEmpty()) {
                    break
                }

                AppDb.getInstance().DAO().upsertCultureItems(*itemsToLoad.toTypedArray())
                totalInserted += itemsToLoad.size

                if (ss.syncIsCancelled()) {
                    break
                }

                val allStages = arrayListOf<CultureStageItem>()
                val allDeletedStages = arrayListOf<CultureStageItem>()

                for (nextItem in itemsToLoad) {
                    // У нас в базе тоже есть записи стадий: Нужно понять какие из них были удалены с сервера:
                    val existingStages = AppDb.getInstance().DAO().loadCultureStages(nextItem.id, false)
                    // A deleted culture sends its own stage list as deleted. Otherwise, each local
                    // stage whose id is absent from the incoming list is treated as removed; a
                    // culture with null stages therefore marks all of its local stages deleted.
                    if (nextItem.isDeleted) {   // если сама культура помечена на удаление - значит были удалены все стадии
                        // mark deleted in store
                        nextItem.stages?.let { allDeletedStages.addAll(it) }
                    } else {
                        for (existingStage in existingStages) {
                            if (nextItem.stages?.firstOrNull { it.id == existingStage.id } == null) {
                                allDeletedStages.add(existingStage)
                            }
                        }
                    }
                    nextItem.stages?.let { allStages.addAll(it) }
                }

                // For a deleted culture, the same stage objects sit in both lists, so this flag
                // also reaches the first upsert.
                for (deletedItem in allDeletedStages) {
                    deletedItem.isDeleted = true
                }

                AppDb.getInstance().DAO().upsertCultureStageItems(*allStages.toTypedArray())
                AppDb.getInstance().DAO().upsertCultureStageItems(*allDeletedStages.toTypedArray())

                // Stages are counted by distinct id, while deleted stages count every list entry.
                totalInsertedStages += allStages.distinctBy { it.id }.size
                totalDeletedStages += allDeletedStages.size

                // The cursor becomes the largest modifiedId in the portion and is never lowered;
                // for example, ids 310, 295 and 402 over a cursor of 300 give 402.
                for (i in itemsToLoad.indices) {
                    if (itemsToLoad[i].modifiedId > lastModifiedId) {
                        lastModifiedId = itemsToLoad[i].modifiedId
                    }
                }

                // change last modified Time
                if (t == 0L) {
                    ss.currentUser.setModifiedId(T.culture.toString(), lastModifiedId, true)
                } else {
                    ss.currentUser.updateModifiedId(T.culture.toString(), lastModifiedId, true)
                }
                t = lastModifiedId

                // Only the bitmaps of the active mode are deleted, and this happens after each
                // portion.
                if (AgrohistoryApp.isGardening) {
                    GardeningField. deleteBitmaps()
                    GardeningSection.deleteBitmaps()
                    GardeningRow.    deleteBitmaps()
                } else {
                    Cropfield.deleteBitmaps()
                }

                // Ends the loop when the portion held only the appended not-used culture, which
                // means the first server request returned nothing.
                if (itemsToLoad.size == 1 && itemsToLoad[0] == notUsedCulture) {
                    break
                }
                // From the second portion on, nothing is appended, so an empty server response
                // ends the loop at the isEmpty check.
                notUsedCulture = null

                if (ss.syncIsCancelled()) {
                    break
                }

                itemsToLoad = ServerSync.webApi.getCultures(lastModifiedId, 100)
            }
        }

        AgrohistoryApp.objectsCache.resetCulturesData()

        Log.i(TAG, "ins/upd/del: cultures: " + totalInserted)
        Log.i(TAG, "ins/upd stages: " + totalInsertedStages)
        Log.i(TAG, "del: stages: " + totalDeletedStages)
        return RunStatus(0, 0)
    }
}
