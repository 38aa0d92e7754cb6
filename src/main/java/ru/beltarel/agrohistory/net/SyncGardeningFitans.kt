/*
 * Sends the current client's pending inspection records to the server, uploading each record's
 * media first, then pulls server changes in pages of up to 100 if the "fitan_sync_date" preference
 * is on. Ids of records whose media failed are remembered, so their incoming server copies are
 * marked as edited rather than synced. Each pulled page deletes the flagged records, replaces the
 * others together with their results, downloads their thumbnails in one batch and then advances
 * the stored modified-id cursor.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.GardeningFitan
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.downloadAndSaveThumbnailsBatch

class SyncGardeningFitans : ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_fitan_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var insUpdCount = 0;
        var delCount = 0;

        // сначала убеждаемся, что локальные данные синхронизированы

        val localItems = AppDb.getInstance().DAO()
            .loadGardeningFitanForSync(ss.currentUser.clientId);
        // Holds the fitanId of local records whose media upload failed; only the pull loop below
        // reads it.
        val loadedItems : HashSet<Any> = HashSet<Any>();
        for (item in localItems) {
            // Stays true for records that need no media upload, so only real failures are
            // remembered.
            var uploaded = true;
            // Because && binds tighter than ||, media is uploaded for new records when adding is
            // enabled, or for edited records when editing is enabled.
            if ((item.syncStatus and SyncableObject.SYNC_STATUS_NEW) != 0 && Fitoanalyze.addingEnabled()
                || (item.syncStatus and SyncableObject.SYNC_STATUS_EDITED) != 0 && Fitoanalyze.editingEnabled())
            {
                uploaded = item.uploadMediaFiles(ss.syncCallback as U.OnDownloadProgress);
            }

            // The record is sent whether or not its media upload succeeded.
            ServerSync.sendSyncableObjects(GardeningFitan.serializer(),
                "gardening/Inspections", true, SyncableObject.HttpMethod.PATCH, SyncableObject.REQUEST_NO_ID, SyncableObject.REQUEST_NO_ID,
                Fitoanalyze.addingEnabled(), Fitoanalyze.editingEnabled(), Fitoanalyze.deletingEnabled(), item);

            // если не получилось сохранить картинки, запоминаем объект
            if (!uploaded) {
                loadedItems.add(item.fitanId);
            }
        }

        // теперь обновляем данные с сервера, если разрешено

        if (!AgrohistoryApp.getPrefs().getBoolean("fitan_sync_date", false)) {
            // Local changes have already been sent by this point; only the download is skipped.
            return RunStatus(0, 0);
        }

        var lastModifiedId = ss.currentUser.getModifiedId("gardening_fitan");
        var newModifiedId = lastModifiedId;

        while (!ss.syncIsCancelled()) {
            val newItems: List<GardeningFitan>
                    = ServerSync.webApi.getGardeningFitans(lastModifiedId, 100,
                ss.currentUser.currentLayerId);
            if (ss.syncIsCancelled()) {
                break;
            }

            Log.i(TAG, "new items: " + newItems.size);
            if (newItems.isEmpty()) break;

            // удаляем записи, помеченные на удаление
            val toDelete = newItems.filter { x -> x.isDeleted };
            AppDb.getInstance().DAO().deleteGardeningFitan(*toDelete.toTypedArray());
            delCount += toDelete.size;

            if (ss.syncIsCancelled()) {
                break;
            }

            val fitans: List<GardeningFitan> = newItems.filter { x -> !x.isDeleted };
            for (x in fitans) {
                System.gc(); // TODO убрать?

                // Only server copies that report an OK status are re-marked. A record whose media
                // failed therefore stays pending after the server copy replaces it.
                if (x.fitanId in loadedItems && x.syncStatus == SyncableObject.SYNC_STATUS_OK) {
                    // помечаем объект как измененный
                    x.setSyncStatus(2, null);
                }

                // This exits only the inner loop. The check after the loop then stops the outer
                // loop before the cursor moves, so this page is requested again on the next run.
                if (ss.syncIsCancelled()) {
                    break;
                }

                // Existing results for this id are removed before the record and its current
                // results are inserted, so results that are absent from the server copy do not
                // remain.
                AppDb.getInstance().DAO().deleteFitanResults(x.fitanId);
                AppDb.getInstance().DAO().insertGardeningFitan(x);
                AppDb.getInstance().DAO().insertFitanResult(*x.allResults);
            }
            if (ss.syncIsCancelled()) {
                break;
            }

            // дополнительно скачиваем все миниатюры фитоанализов за раз
            insUpdCount += fitans.size;
            downloadAndSaveThumbnailsBatch(ss.syncCallback as U.OnDownloadProgress,
                1, fitans, "fitan");

            // записываем последнее значение синхронизации
            newModifiedId = newItems.maxOf { it.modifiedId };
            if (lastModifiedId == 0L) {
                ss.currentUser.setModifiedId("gardening_fitan", newModifiedId);
            } else {
                ss.currentUser.updateModifiedId("gardening_fitan", newModifiedId);
            }

            lastModifiedId = newModifiedId;
        }

        Log.i(TAG, "ins/upd: " + insUpdCount + ", del: " + delCount);
        return RunStatus(0, 0);
    }

    companion object {
        val TAG: String = "SyncGardeningFitans";
    }
};
