/*
 * Pushes local crop pile changes to the server, then pulls server-side pile changes into the local
 * database. run calls sendNewCropPiles, then, only if the do_sync_crop_piles preference is on,
 * pages through server piles by modifiedId. It upserts each page and saves the largest modifiedId
 * as the cursor that the next run starts from.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncCropPiles: ABase(), ServerSync.SyncPart {

    init{
        Name = AgrohistoryApp.getStringRes(R.string.sync_crop_piles_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var l = ss.currentUser.getModifiedId("crop_pile", true)

        // Runs before the preference check, so local changes are pushed even when pulling is
        // turned off.
        sendNewCropPiles()

        var updateCount = 0
        var deleteCount = 0

        if (!AgrohistoryApp.prefs.getBoolean("do_sync_crop_piles", false)) return RunStatus(0, 0)

        if (!ss.syncIsCancelled()) {
            var itemsList = ServerSync.webApi.getCropPiles(l, 100, AgrohistoryApp.currentUser.currentYear)

            // Each page holds at most 100 piles of the current year with a modifiedId past the
            // cursor; an empty page ends the loop.
            while (!ss.syncIsCancelled() && itemsList.isNotEmpty()) {
                AppDb.instance.DAO().upsertCropPile(*itemsList.toTypedArray())
                updateCount += itemsList.count{!it.isDeleted}
                deleteCount += itemsList.count { it.isDeleted }

                // A break here leaves the page stored but the cursor unmoved, so the next run
                // fetches that page again and the upsert absorbs the repeat.
                if (ss.syncIsCancelled()) break

                // For example, a page with modifiedIds 5, 9 and 7 gives 9, which becomes the
                // starting point of the next request.
                val maxMId = itemsList.maxOf { it.modifiedId }

                // setModifiedId is used only while the cursor is still 0; because l takes maxMId
                // below, later pages use updateModifiedId.
                if (l == 0L) {
                    ss.currentUser.setModifiedId("crop_pile", maxMId, true)
                }
                else
                    ss.currentUser.updateModifiedId("crop_pile", maxMId, true)
                l = maxMId

                if (ss.syncIsCancelled()) break

                itemsList = ServerSync.webApi.getCropPiles(maxMId, 100, AgrohistoryApp.currentUser.currentYear)
            }
        }

        Log.i(TAG, "ins/upd: ${updateCount}, del: ${deleteCount}")
        
        // The counts are only logged; the returned status is zero in every case.
        return RunStatus(0, 0)
    }

    companion object{
        private val TAG = SyncCropPiles::class.simpleName

        // Sends locally changed piles, then reloads the surviving ones from the server
        suspend fun sendNewCropPiles() {
            val piles = AppDb.instance.DAO().loadCropPilesForSync()
            ServerSync.sendSyncableObjects(
                CropPile.serializer(),
                "CropPiles",
                false,
                SyncableObject.HttpMethod.PATCH,
                SyncableObject.REQUEST_NO_ID,
                SyncableObject.REQUEST_ID_IN_PATH,
                CropPile.addingEnabled(),
                CropPile.editingEnabled(),
                CropPile.deletingEnabled(),
                *piles
            )

            val list = ArrayList<CropPile>()
            for (pile in piles.filter { !it.isObjectDeleted() && !it.isSyncError() }) {
                try {
                    // Each pile is fetched separately, so one failing request skips only that
                    // pile.
                    list.add(ServerSync.webApi.getCropPile(pile.id))
                } catch (e: Exception) {
                    // Network failures and cancellation are expected and not reported
                    if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException) {
                        e.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
            AppDb.instance.DAO().upsertCropPile(*list.toTypedArray())
        }
    }
}
