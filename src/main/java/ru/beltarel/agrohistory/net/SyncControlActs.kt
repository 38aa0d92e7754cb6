/*
 * Pushes locally changed control acts to the server, then, if the "do_sync_control_acts"
 * preference is on, pulls server changes in pages and mirrors them into the local database. The
 * companion function does the upload. run calls it first, then loops: it fetches up to 100 acts
 * newer than the stored modification id, deletes those flagged deleted, upserts the rest, rewrites
 * their parameter values, fetches thumbnails and advances the stored id. Cancellation is checked
 * between stages, so a cancelled batch leaves the stored id at the last fully processed batch.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.ControlAct
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.downloadAndSaveThumbnailsBatch

class SyncControlActs : ABase(), ServerSync.SyncPart {
    companion object {
        private val TAG = SyncControlActs::class.simpleName

        /**
         * Отправитть все новые (незагруженные на сервер) Акты контроля
         * @return Успешно ли отправлены
         */
        suspend fun sendNewControlActs(ss: ServerSync? = null) : Boolean {
            // Errors are collected rather than returned early, so one failing act does not stop
            // the others from being sent.
            var anyErrors = false
            val newControlActs = AppDb.getInstance().DAO().loadControlActsForSync()
            for (ca in newControlActs) {
                ca.loadParamValues()

                var imagesSent = true
                // The bitwise test skips media upload for acts whose sync status carries the
                // deleted flag; their imagesSent stays true.
                if ((ca.syncStatus and SyncableObject.SYNC_STATUS_DELETED) == 0) {
                    // Without a ServerSync, a fresh cancellable progress object stands in so
                    // uploadMediaFiles still gets a callback.
                    val callback = ss?.syncCallback ?: U.CancellableDownloadProgress()
                    imagesSent = ca.uploadMediaFiles(callback)
                }

                // Each act is sent on its own as a one-element vararg, so a failure is attributed
                // to that act alone.
                val success = ServerSync.sendSyncableObjects(
                    ControlAct.serializer(),
                    "ControlActs",
                    false,
                    SyncableObject.HttpMethod.PATCH,
                    SyncableObject.REQUEST_NO_ID,
                    SyncableObject.REQUEST_ID_IN_PATH,
                    *arrayOf(ca))
                anyErrors = anyErrors || !success

                // Обновляем отметку о придбывающейся синхронизации сопровождающих файлов
                if (!imagesSent && ca.syncStatus == SyncableObject.SYNC_STATUS_OK) {
                    ca.setSyncStatus(258, "Some images weren't sent")
                    anyErrors = true
                }
            }
            return !anyErrors
        }
    }

    init { Name = AgrohistoryApp.getStringRes(R.string.sync_control_acts_name) }

    override suspend fun run(ss: ServerSync): RunStatus {
        // The id is read before the upload and before the preference check, so the upload always
        // runs even when pulling is disabled.
        var modId = ss.currentUser.getModifiedId("control_act", true)
        sendNewControlActs(ss) // Отправить все свои несинхронизированные Актов контроля

        var totalDel = 0
        var totalIns = 0

        // Актов контроля нужно получать если у юзера активена опция "do_sync_control_acts"
        val doSyncControlActs = AgrohistoryApp.prefs.getBoolean("do_sync_control_acts", false)
        if (!doSyncControlActs) return RunStatus(0, 0)

        val fitanParams = AppDb.getInstance().DAO().loadFitanParams(ss.currentUser.clientId)
            .associateBy { it.id }

        while (!ss.syncIsCancelled()){
            // Получаем пачку из 100 Актов контроля, модифицоровавшихся после modId
            val caList = ServerSync.webApi.getControlActs(modId, 100)
            if (ss.syncIsCancelled() || caList.isEmpty()) break

            // Удаляем Акты контроля, которые на сервере удалены с флагом IsDeleted
            val controlActsDelete = caList.filter{ it.isDeleted }
            for (ca in controlActsDelete) ca.deleteFromDb()
            totalDel += controlActsDelete.size
            if (ss.syncIsCancelled()) break

            // Вставляем Акты контроля
            val controlActsReplace = caList.filter{ !it.isDeleted }
            // Stored copies are captured before the upsert overwrites them; the later media
            // comparison needs the pre-update state.
            val oldControlActs = controlActsReplace.associate { it.fitanId to AppDb.getInstance().DAO().loadControlAct(it.fitanId) }
            for (ca in controlActsReplace) {
                Log.i(TAG, ca.toString())
                AppDb.getInstance().DAO().upsertControlAct(ca) // Вставляем или обновляем в БД
            }
            totalIns += controlActsReplace.size

            // Если ранее была операция модификации, то нужно удалить изчезнешие объекты
            if (ss.syncIsCancelled()) break
            for (ca in controlActsReplace) {
                val oldCa = oldControlActs[ca.fitanId]

                // Удаляем из файловой системы более не найденные ак сервере медиа-файла
                oldCa?.deleteDisappearedMediaFiles(ca)

                // Отбрасываем значения параметров, которых нет в fitanParams
                val paramValues = ca.paramValues.filter { pv -> fitanParams.containsKey(pv.paramId) }
                // Values are re-owned by the act's fitanId before insertion, whatever ownerId they
                // arrived with.
                for (pv in paramValues) pv.ownerId = ca.fitanId
                AppDb.getInstance().DAO().insertFitanParamValue(*paramValues.toTypedArray())
            }

            val callback = ss.syncCallback as U.OnDownloadProgress
            downloadAndSaveThumbnailsBatch(callback, 4, controlActsReplace, "control_acts")

            // Завершающие действия
            val newModId = caList.maxOf { it.modifiedId }
            // A zero id means no stored id yet, so it is created with set instead of update; later
            // batches use update.
            if (modId == 0L) {
                ss.currentUser.setModifiedId("control_act", newModId, true)
            } else {
                ss.currentUser.updateModifiedId("control_act", newModId, true)
            }
            modId = newModId
        }

        Log.i(TAG, "ins/upd: $totalIns, del: $totalDel")
        // The insert and delete totals are only logged; the returned status is 0, 0 in every case.
        return RunStatus(0, 0)
    }
}
