/*
 * Pulls gardening field changes for the current user's current layer from the server and stores
 * them locally, in pages of up to 100. Each request starts after the stored modified id. After a
 * page is upserted, its highest modifiedId becomes the new cursor, and the map surroundings,
 * areas, field bitmaps and cached fields are cleared.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.MapAreas
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningFields : ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_cropfields_name);
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var insUpdCount = 0;

        val currentUser = AgrohistoryApp.currentUser;
        var lastModifiedId = currentUser.getModifiedId("gardening_field");
        var newModifiedId = lastModifiedId;
        if (!ss.syncIsCancelled()) {
            var newItems = ServerSync.webApi.getGardeningFields(lastModifiedId, 100, AgrohistoryApp.currentUser.currentLayerId);
            while (newItems.isNotEmpty()) {
                AppDb.getInstance().DAO().upsertGardeningField(*newItems.toTypedArray());
                insUpdCount += newItems.size;

                // If the sync is cancelled here, the rows are already stored but the cursor has
                // not moved, so the next run requests this page again.
                if (ss.syncIsCancelled()) break;

                newModifiedId = newItems.maxOf { x -> x.modifiedId };
                // A user's first cursor value is created with set and later ones with update. For
                // example, starting from 0, a page whose highest modifiedId is 57 calls set; the
                // next page, now requested from 57, calls update.
                if (lastModifiedId == 0L) {
                    ss.currentUser.setModifiedId("gardening_field", newModifiedId);
                } else {
                    ss.currentUser.updateModifiedId("gardening_field", newModifiedId);
                }
                lastModifiedId = newModifiedId;

                // очищаем карту от старых данных

                MapManager.deleteSurroundingsFromDb();
                MapAreas.deleteAreasFromDb();
                GardeningField.deleteBitmaps();
                AgrohistoryApp.objectsCache.resetGardeningFields();

                if (ss.syncIsCancelled()) break;

                // обновляем, если есть еще новые данные
                newItems = ServerSync.webApi.getGardeningFields(lastModifiedId, 100, AgrohistoryApp.currentUser.currentLayerId);
            }
        }

        Log.i(TAG, "ins/upd/del: " + insUpdCount);
        // The count is only logged. The status is the same whatever was synced and whether or not
        // the loop was cancelled.
        return  RunStatus(0, 0);
    }

    companion object {
        val TAG: String = SyncGardeningFields::class.java.simpleName;
    }
};
