/*
 * Clears the image-saving flag from the stored sync status of one fit-analysis or control act
 * record, then enqueues an EntitySyncWorker run to send that record type to the server. The owner
 * id and entity type come from the worker's input data, built by the companion's inputData. The
 * status update runs before the sync request is enqueued. The worker returns success in every case
 * that does not throw.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.content.Context
import android.util.Log

import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import java.util.concurrent.TimeUnit

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.BaseForegroundWorker
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.EntitySyncWorker
import ru.beltarel.agrohistory.net.ServerSync

/**
 * Снимает статус сохранения изображений с отчёта и запускает воркер
 * загрузки данных на сервер.
*/
class SaveImagesFinalizerWorker(appContext: Context, workerParams: WorkerParameters):
    BaseForegroundWorker(appContext, workerParams) {

    companion object {
        const val KEY_OWNER = "owner"
        const val KEY_ENTITY_TYPE = "owner_type"

        /**
         * Starts from the base worker's input data and adds the owner keys. The entity type is
         * stored as its ordinal, and doWork turns it back into an enum with fromInt.
         */
        fun inputData(ownerId: String, ownerType: ServerSync.EntityId): Data {
            return Data.Builder()
                .putAll(inputData())
                .putString(KEY_OWNER, ownerId)
                .putInt(KEY_ENTITY_TYPE, ownerType.ordinal)
                .build()
        }
    }

    override fun getNotificationId(): Int {
        return 7383
    }

    override fun getNotificationTitle(): String {
        return ""
    }

    override fun getNotificationMessage(): String {
        return ""
    }

    override suspend fun doWork(): Result {
        super.doWork()

        // This is null if KEY_OWNER was never set, and the !! below then throws.
        val ownerId = inputData.getString(KEY_OWNER)
        // A missing type key falls back to the ENTITY_UNDEFINED ordinal. For that type no status
        // is changed, but a sync is still enqueued under the control act name.
        val ownerEntity = ServerSync.EntityId.fromInt(
            inputData.getInt(
                KEY_ENTITY_TYPE,
                ServerSync.EntityId.ENTITY_UNDEFINED.ordinal
            )
        )

        removeSavingStatus(ownerId!!, ownerEntity)

        val workManager = WorkManager.getInstance(AgrohistoryApp.getContext())

        // Fit-analysis records use the unique name "sync_fitan" and every other type uses
        // "sync_control_act". With REPLACE, a pending or running sync of the same name is
        // cancelled and this request takes its place. Retries back off exponentially, starting at
        // 10 seconds.
        workManager
            .beginUniqueWork(
                if (ownerEntity == ServerSync.EntityId.ENTITY_FITANS) "sync_fitan" else "sync_control_act",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(EntitySyncWorker::class.java)
                    .setInputData(EntitySyncWorker.inputData(ownerEntity, false))
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000, TimeUnit.MILLISECONDS)
                    .build()
            )
            .enqueue()

        return Result.success()
    }

    /**
     * Reads the status only for fit-analysis or control act records. Any other type, or a missing
     * row (null status), leaves the database untouched and logs nothing.
     */
    private fun removeSavingStatus(ownerId: String, entityId: ServerSync.EntityId) {
        var status: Int? = null
        when (entityId) {
            ServerSync.EntityId.ENTITY_FITANS -> {
                status = AppDb.getInstance().DAO().getFitanSyncStatus(ownerId)
            }
            ServerSync.EntityId.ENTITY_CONTROL_ACTS -> {
                status = AppDb.getInstance().DAO().getControlActSyncStatus(ownerId)
            }
            else -> { }
        }
        // The AND with the inverse of 8 clears only that one bit. For example, status 13 (1101)
        // becomes 5 (0101), and status 8 becomes 0.
        if (status != null) {
            // сбрасываем флаг сохранения изображений (бит 8)
            val removeSavingStatus = status and 8.inv()
            // Status can only be non-null for the two handled types, so the else branch always
            // writes a control act.
            if (entityId == ServerSync.EntityId.ENTITY_FITANS) {
                AppDb.getInstance().DAO().setFitanSyncStatus(ownerId!!, removeSavingStatus)
            } else {
                AppDb.getInstance().DAO().setControlActSyncStatus(ownerId!!, removeSavingStatus)
            }
            Log.i(
                javaClass.simpleName,
                "Saving status removed for $ownerId. Ready for syncing."
            )
        }
    }
}
