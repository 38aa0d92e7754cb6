/*
 * Synchronizes Fitoanalyze records and their inventory requests between the local database and the
 * server. First, locally changed records go up through sendFitoanalizes, then pending inventory
 * requests go up. When the "fitan_sync_date" preference is on, server changes are pulled down in
 * pages of up to 100 records after a stored modified-id watermark. Each page is applied to the
 * local database, its inventory requests and thumbnails are fetched, and then the watermark is
 * advanced. Cancellation through ss.syncIsCancelled() is checked between steps, and the list
 * fragment is refreshed on the main thread if anything changed.
 */
package ru.beltarel.agrohistory.net

import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Fitoanalyze
import ru.beltarel.agrohistory.obj.InventoryRequest
import ru.beltarel.agrohistory.obj.InventoryRequestRequest
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.downloadAndSaveThumbnailsBatch

/**
 * A sync step for ServerSync whose inherited Name is rewritten during the run to show progress
 * text.
 */
class SyncFitoanalizes : ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.context.getString(R.string.sync_fitan_name)
    }

    suspend override fun run(ss: ServerSync): RunStatus {
        // Send modified Fitoanalizes

        val userId =
            if(Fitoanalyze.accessOnlyMine() || ss.currentUser.getSettingsItem("fitan_sync_my", false)) {
                ss.currentUser.userId
            }
            else "00000000-0000-0000-0000-000000000000"

        // The download requests only records whose modifiedId comes after this stored watermark.
        val start_id = ss.currentUser.getModifiedId("fitan", additionalInfo = userId)

        // Uploading runs before the download, so pending local edits are sent before downloaded
        // copies are upserted over the same rows.
        sendFitoanalizes(ss, this)

        sendNewInventoryRequests()
        // If this preference is off, the run only uploads and never downloads.
        if (AgrohistoryApp.prefs.getBoolean("fitan_sync_date", false)) {
            Name = AgrohistoryApp.context.getString(R.string.sync_fitan_name)
            // The setting is a space-separated list of featureIds. Blank pieces are dropped, and
            // an empty list means every record is accepted.
            val cropFields =
                AgrohistoryApp.currentUser.getSettingsItem("fitan_sync_cropfields", "").split(" ")
                    .filter { !it.isBlank() }
            // These are the parameters known for the client, keyed by id. They are used only to
            // drop param values whose paramId is unknown.
            val paramMap =
                AppDb.getInstance().DAO().loadFitanParams(ss.currentUser.clientId).associateBy({ it.id }, { it })
            var ins = 0
            var del = 0
            var max_id = start_id
            var last_id = start_id

                // Each pass fetches records after last_id. For example, with start_id 0 and a page
                // with modifiedIds 5 to 120, max_id becomes 120 and the next request starts after
                // 120. The loop ends on cancel or on an empty page.
                while (true) {
                    if (ss.syncIsCancelled()) break

                    val items = ServerSync.webApi.getFitoanalizes(ss.currentUser.currentYear, last_id, 100, ss.currentUser.currentLayerId, userId)
                    if (ss.syncIsCancelled() || items.isEmpty()) break

                    val mediaObjectList = ArrayList<Fitoanalyze>()
                    for (it in items) {

                        Log.i(TAG, "item: $it")
                        // Records outside the crop-field filter are skipped but still advance
                        // max_id, so they are not fetched again.
                        if (cropFields.isEmpty() || cropFields.any { cf -> cf == it.featureId }) {

                            // A record deleted on the server is removed locally and counted in
                            // del.
                            if (it.isDeleted) {
                                it.deleteFromDb()
                                del++
                            } else {
                                System.gc()
                                mediaObjectList.add(it)
                                // The stored copy, if any, gets deleteDisappearedMediaFiles with
                                // the incoming record. This must happen before saveFitoanalyze
                                // replaces that row.
                                val curFitan = AppDb.getInstance().DAO().loadFitan(it.fitanId)
                                curFitan?.deleteDisappearedMediaFiles(it)
                                if (ss.syncIsCancelled()) break
                                saveFitoanalyze(it)
                                // saveFitoanalyze has just cleared the old param values. Only
                                // non-empty values with a paramId from paramMap are inserted
                                // again.
                                AppDb.getInstance().DAO().insertFitanParamValue(*it.paramValues.filter { pa -> 
                                    pa.isNotEmpty() && paramMap.containsKey(pa.paramId)
                                }.toTypedArray())
                                ins++
                            }

                        } else Log.i(TAG, "skipped")
                        // The maximum covers every record in the page, whether it was skipped,
                        // deleted or saved.
                        max_id = Math.max(max_id, it.modifiedId)
                    }

                    if (ss.syncIsCancelled()) break
                    // Inventory requests are fetched only for the records saved in this page,
                    // keyed by each id's firstGuid().
                    val inventoryRequests = ServerSync.webApi.getInventoryRequests(
                        InventoryRequestRequest(mediaObjectList.map { fta -> fta.id.firstGuid() })
                    )
                    inventoryRequests.forEach { it.saveToDb() }
                    if (ss.syncIsCancelled()) break
                    // Thumbnails are downloaded for the same saved records, with progress reported
                    // through the sync callback.
                    downloadAndSaveThumbnailsBatch(
                        ss.syncCallback as U.OnDownloadProgress,
                        0, mediaObjectList, "fitan"
                    )
                    if (ss.syncIsCancelled()) break
                    // A last_id of 0 means no watermark row exists yet, so it is created;
                    // otherwise it is updated. The watermark is stored only after a page is fully
                    // handled, so a cancel in mid-page makes that page be fetched again.
                    if (last_id == 0L)
                        ss.currentUser.setModifiedId("fitan", max_id, additionalInfo = userId)
                    else
                        ss.currentUser.updateModifiedId("fitan", max_id, additionalInfo = userId)
                    // The next request starts after the highest modifiedId seen so far.
                    last_id = max_id

                }

                Log.i(TAG, "ins/upd: $ins, del: $del")

                // The refresh runs only when something was inserted or deleted and the list
                // fragment is showing. The work is posted to the main looper. Inside the runnable
                // the fragment and its view are checked again, since the screen may have changed
                // by then.
                if (ins != 0 || del != 0) {
                    if (AgrohistoryApp.mainActivity != null && AgrohistoryApp.mainActivity?.currentFragment is FitAnListFragment) {
                        Handler(Looper.getMainLooper()).post { 
                            
                            if(AgrohistoryApp.mainActivity?.currentFragment?.view != null)
                                (AgrohistoryApp.mainActivity?.currentFragment as? FitAnListFragment)?.refreshDate()
                        }
                    }
                }
        }

        // The same status is returned whatever happened during the upload or download.
        return RunStatus(0, 0)
    }

    /**
     * Old results and param values are removed before the upsert, and results are re-inserted from
     * allResults. Param values are re-inserted by the caller.
     */
    private fun saveFitoanalyze(fitoanalyze: Fitoanalyze) {
        AppDb.getInstance().DAO().deleteFitanResults(fitoanalyze.fitanId)
        AppDb.getInstance().DAO().deleteFitanParamValues(fitoanalyze.fitanId)
        AppDb.getInstance().DAO().upsertFitan(fitoanalyze)
        AppDb.getInstance().DAO().insertFitanResult(*fitoanalyze.allResults)
    }

    companion object {
        private val TAG = "SyncFitoanalizes"

        /**
         * The server is asked to delete only when the NEW bit is clear. A record never sent is
         * just removed locally. On any exception the row is kept, with the 0x100 error bit and the
         * message.
         */
        private suspend fun deleteFitoanalyze(fitoanalyze: Fitoanalyze) {
            try{
                if ((fitoanalyze.syncStatus and SyncableObject.SYNC_STATUS_NEW) == 0) {
                    val result = ServerSync.webApi.deleteSyncableObject("Inspections/v2/?id=${fitoanalyze.fitanId}")
                    Log.i(TAG, "deleteFitoanalyze (${fitoanalyze.fitanId}): result = ${result.string()}")
                }
                fitoanalyze.deleteFromDb()
            } catch (e: Exception) {
                e.printStackTrace()
                fitoanalyze.setSyncStatus(fitoanalyze.syncStatus or 0x100, e.localizedMessage)
            }
        }

        /**
         * Returns false when a media upload fails, when the server replies with anything but
         * "true", or on a non-HTTP exception. HTTP exceptions mark the record but leave the result
         * true. Records blocked by the adding, editing or deleting switches, or on hold, are
         * skipped untouched.
         */
        suspend fun sendFitoanalizes(ss: ServerSync, parent: ABase? = null): Boolean {
            Log.i(TAG, "sendFitoanalizes(): clientId=${ss.currentUser.clientId}")

            val fitoanalizes = AppDb.getInstance().DAO().loadFitansForSync(ss.currentUser.clientId)

            fitoanalizes.forEach { it.loadParamValues() }

            val json = Json { }
            var count = 0
            var inserted = 0
            var success = true

            // syncStatus bits: 4 - delete, 2 - PUT, 1 - POST, 0x100 - sync error
            for (it in fitoanalizes) {
                try {
                    // The progress text shows the running count and the total, for example 3 of
                    // 10.
                    if (parent != null) parent.Name = AgrohistoryApp.context.getString(
                        R.string.sync_fitan_send,
                        ++count,
                        fitoanalizes.size
                    )

                    if (it.isNew() && !Fitoanalyze.addingEnabled()) {
                        Log.w(TAG, "Adding disabled"); continue
                    }

                    if (it.isEdited() && !Fitoanalyze.editingEnabled()) {
                        Log.w(TAG, "Editing disabled"); continue
                    }

                    if (it.isObjectDeleted() && !Fitoanalyze.deletingEnabled()) {
                        Log.w(TAG, "Deleting disabled"); continue
                    }

                    if (it.isOnHold()) continue

                    if (ss.syncIsCancelled()) break

                    // Records without the DELETED bit are uploaded; all others go to
                    // deleteFitoanalyze.
                    if ((it.syncStatus and SyncableObject.SYNC_STATUS_DELETED) == 0) {
                        // Media must be uploaded before the JSON is sent. On failure the record
                        // gets the error bit and is skipped.
                        val uploaded = it.uploadMediaFiles(ss.syncCallback as U.OnDownloadProgress)
                        if (ss.syncIsCancelled()) break
                        if (!uploaded) {
                            it.setSyncStatus(
                                it.syncStatus or 0x100,
                                AgrohistoryApp.getStringRes(R.string.image_upload_error)
                            )
                            success = false
                            continue
                        }

                        // Null media lists are replaced with empty ones before rearranging and
                        // serializing.
                        if (it.photos == null) it.photos = ArrayList()
                        if (it.videos == null) it.videos = ArrayList()
                        it.rearrangeMediaFiles()
                        val jsonStr = json.encodeToString(Fitoanalyze.serializer(), it)

                        Log.i(TAG, "sendFitoanalizes() body: $jsonStr")

                        // EDITED is checked first, so a record with both EDITED and NEW is sent by
                        // PUT. With neither bit set, nothing is sent and the status stays as it
                        // is.
                        val result =
                            if ((it.syncStatus and SyncableObject.SYNC_STATUS_EDITED) != 0)
                                ServerSync.webApi.putSyncableObject(
                                    "Inspections/v2", jsonStr.toRequestBody(
                                        "application/json".toMediaTypeOrNull()
                                    )
                                ).string()
                            else if ((it.syncStatus and SyncableObject.SYNC_STATUS_NEW) != 0) {
                                ServerSync.webApi.postSyncableObject(
                                    "Inspections/v2", jsonStr.toRequestBody(
                                        "application/json".toMediaTypeOrNull()
                                    )
                                ).string()
                            } else
                                null

                        if (result != null) {
                            if (ss.syncIsCancelled()) break
                            Log.i(TAG, "sendFitoanalizes: result = $result")
                            // Only the exact body "true" counts as success and clears the status.
                            // Any other body is stored as the sync error.
                            if (result == "true") {
                                it.setSyncStatus(0, null)
                                inserted++
                            } else {
                                it.setSyncStatus(it.syncStatus or 0x100, result)
                                Log.w(TAG, "sendFitoanalizes: server returned error")
                                success = false
                            }
                        }
                    } else deleteFitoanalyze(it)

                } catch (e: Exception) {
                    // After an HttpException on a NEW record, with editing enabled, the same JSON
                    // is retried as a PUT. If that returns "true", the record is cleared and
                    // counted; otherwise handling falls through to the checks below.
                    if (e is ServerSync.HttpException) { 
                        val jsonStr = json.encodeToString(Fitoanalyze.serializer(), it)
                        if((it.syncStatus and SyncableObject.SYNC_STATUS_NEW) != 0 && Fitoanalyze.editingEnabled()) {
                            var putResult = try{ ServerSync.webApi.putSyncableObject(
                                "Inspections/v2", jsonStr.toRequestBody(
                                    "application/json".toMediaTypeOrNull()
                                )).string() } catch (ee:Exception) { ee.message }
                            Log.i(TAG, "sendFitoanalizes: PUT result = $putResult")
                            if(putResult == "true"){
                                it.setSyncStatus(0, null)
                                inserted++
                                continue
                            }
                        }
                    }

                    // A message containing this text ("already exists in the system") is treated
                    // as a successful send.
                    val substr = "уже существует в системе"
                    if (e.localizedMessage?.contains(substr) == true) {
                        it.setSyncStatus(0, null)
                        inserted++
                    } else {
                        e.printStackTrace()
                        // The error is written only if the bit is unset or the message has
                        // changed, which avoids rewriting the same error each run.
                        if (((it.syncStatus and 0x100) == 0) || it.syncError != e.localizedMessage)
                            it.setSyncStatus(
                                it.syncStatus or 0x100,
                                e.localizedMessage
                            )
                        if (e !is ServerSync.HttpException) success = false
                    }
                }
            }
            Log.i(TAG, "sendFitoanalizes: sent $inserted")
            return success
        }
        
        /**
         * Sends either every pending inventory request from the database or only the one given,
         * through ServerSync.sendSyncableObjects using PATCH. Its result is returned.
         */
        suspend fun sendNewInventoryRequests(inventoryRequest: InventoryRequest? = null): Boolean {
            
            val inventoryRequests = if (inventoryRequest == null)
                AppDb.getInstance().DAO().loadInventoryRequestsForSync()
            else arrayOf(inventoryRequest) 
            
            return ServerSync.sendSyncableObjects (

                InventoryRequest.serializer(),
                "Inventory/Requests",
                false,
                SyncableObject.HttpMethod.PATCH,
                SyncableObject.REQUEST_NO_ID,
                SyncableObject.REQUEST_ID_IN_PATH,
                *inventoryRequests
                
            ) 
        }
    }
}
