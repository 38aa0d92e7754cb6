/*
 * Uploads local cropfield changes to the server, then pulls changed cropfields back in portions
 * and simplifies their polygon rings before storing them. Without a feature id, run first sends
 * the cropfields loaded for the client's sync. It then asks for portions of up to 1000 items newer
 * than the stored modified id, for the current year and layer, and saves the highest id after each
 * portion so the next request continues from there. With a feature id, the upload is skipped and
 * only one request is made. After each stored portion, the cropfield cache, map surroundings,
 * areas and bitmaps are cleared.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.PolygonSimplifier
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.frg.map.MapAreas
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncCropfields(private val byFeatureId : String? = null)  : ABase(), ServerSync.SyncPart {

    companion object {
        val TAG = SyncCropfields::class.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_cropfields_name)
    }

    @Throws(Exception::class)
    override suspend fun run(ss : ServerSync) : RunStatus {
        // The upload runs before any download, so local edits are sent before server portions are
        // upserted over the local rows.
        if (byFeatureId == null) {
            val newCropfields = AppDb.getInstance().DAO().loadCropfieldsForSync(ss.currentUser.clientId).also {
                for (item in it) {
                    item.prepareGeoJsonString()
                }
            }

            ServerSync.sendSyncableObjects(
                Cropfield.serializer(),
                "cropfields", false,
                SyncableObject.HttpMethod.PUT,
                SyncableObject.REQUEST_NO_ID,
                SyncableObject.REQUEST_ID_IN_PATH,
                { it.year.toString() },
                Cropfield.addingEnabled(), Cropfield.editingEnabled(), Cropfield.deletingEnabled(),
                *newCropfields.toTypedArray()
            )
        }

        var totalInserted = 0
        // This is the cursor of the download; 0 means no value is stored for the cropfield table
        // yet, and that later selects setModifiedId instead of updateModifiedId.
        var lastModifiedId = ss.currentUser.getModifiedId(T.cropfield.toString())
        val layerId = ss.currentUser.currentLayerId

        // Cancellation is checked both before and after each request, so a response that arrives
        // after cancelling is dropped without being saved.
        while (!ss.syncIsCancelled()) {
            // when loading by feature id and the server returns nothing, fall back to the regular portion request
            val itemsToLoad = byFeatureId?.let { ServerSync.webApi.getCropfieldsByFeatureId(it) }
                ?: ServerSync.webApi.getCropfields(ss.currentUser.currentYear, lastModifiedId, 1000, layerId)

            if (ss.syncIsCancelled()) {
                break
            }

            if (itemsToLoad.isEmpty()) {
                break
            }

            Log.i(TAG, "new items: " + itemsToLoad.size)

            // simplify polygons
            Log.i(TAG, "Simplifying...")

            var totalSimplifiedBefore = 0
            var totalSimplifiedAfter = 0

            // This tolerance is passed to PolygonSimplifier for every ring of every cropfield in
            // the portion.
            val defaultMinMetersDelta = 7.5e-5

            for (nextCropfield in itemsToLoad) {
                for (i in nextCropfield.polygon.indices) {
                    val countBefore = nextCropfield.polygon[i].size

                    val newArr = PolygonSimplifier.simplify(nextCropfield.polygon[i], defaultMinMetersDelta)
                    // A result of two points or fewer cannot form a ring, so the original points
                    // are kept; for example, a 40-point ring reduced to 2 stays at 40 and adds 40
                    // to both totals.
                    if (newArr.size > 2) {
                        nextCropfield.polygon[i] = newArr
                    }

                    val countAfter = nextCropfield.polygon[i].size

                    totalSimplifiedBefore += countBefore
                    totalSimplifiedAfter += countAfter
                }
            }

            Log.i(TAG, "Done. Total points: before $totalSimplifiedBefore, after $totalSimplifiedAfter")

            if (itemsToLoad.isNotEmpty()) {
                AgrohistoryApp.objectsCache.resetCropfieldAllList()
            }
            AppDb.getInstance().DAO().upsertCropfield(*itemsToLoad.toTypedArray())
            totalInserted += itemsToLoad.size

            for (nextCropfield in itemsToLoad) {
                // если при обработке данных придет отмена синхронизации, то прекратим итерации - больше данных не будет обработано
                if (ss.syncIsCancelled()) {
                    break
                }

                AppDb.getInstance().DAO().deleteCropfieldFast(nextCropfield.cropfieldId, nextCropfield.year)
            }

            // These are cleared after every stored portion, not once at the end.
            MapManager.deleteSurroundingsFromDb()
            MapAreas.deleteAreasFromDb()
            Cropfield.deleteBitmaps()

            // A request by feature id has no cursor, so one pass is enough and no modified id is
            // saved.
            if (byFeatureId != null) {
                break
            } else {
                // change last modified Time
                val maxModifiedId = itemsToLoad.maxOf { it.modifiedId }

                if (lastModifiedId == 0L) {
                    ss.currentUser.setModifiedId(T.cropfield.toString(), maxModifiedId)
                } else {
                    ss.currentUser.updateModifiedId(T.cropfield.toString(), maxModifiedId)
                }
                lastModifiedId = maxModifiedId
            }
        }

        Log.i(TAG, "ins/upd/del: $totalInserted")
        // The result is RunStatus(0, 0) whether the loop ended by cancellation or by an empty
        // portion.
        return RunStatus(0, 0)
    }
}
