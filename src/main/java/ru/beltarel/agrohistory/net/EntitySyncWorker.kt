/*
 * Runs one entity's server sync as a foreground WorkManager job, with the entity and mode read
 * from the input built by inputData(). In full mode it looks up the entity's SyncPart and runs it,
 * and fails with an error text on any exception. Otherwise it only sends new fitoanalizes and
 * inventory requests, or new control acts, and asks for a retry when a send returns false or
 * throws. The notification text follows the same mode.
 */
package ru.beltarel.agrohistory.net

import android.content.Context
import android.util.Log
import androidx.work.Data
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.ABase

class EntitySyncWorker(appContext: Context,
                       workerParams: WorkerParameters)
    : BaseSyncWorker(appContext, workerParams)
{

    /**
     * Defaults to true, so input without the flag runs a full sync.
     */
    private val isFullSync = inputData.getBoolean(KEY_FULL_SYNC, true)
    /**
     * The entity is stored by ordinal. A missing value falls back to ENTITY_UNDEFINED, and
     * reordering the enum changes which entity already-queued work refers to.
     */
    private val entity = ServerSync.EntityId.fromInt(
        inputData.getInt(KEY_ENTITY_TYPE, ServerSync.EntityId.ENTITY_UNDEFINED.ordinal)
    )

    override suspend fun doWork(): Result {

        if(runAttemptCount >= 10)
            return Result.failure()

        return withContext(Dispatchers.IO) {

            super.doWork()
            if(runAttemptCount > 0)
                Log.w(TAG, "Retrying... Attempt #$runAttemptCount, thread: ${Thread.currentThread().name}")
            val ss = ServerSync.current

            // Declared outside the try block so that the catch block can name the entity in its
            // error text.
            var obj = null as ServerSync.SyncPart?

            try {

                if (isFullSync) {

                    obj = ServerSync.getSyncerObjByEntityId(entity)
                    if(obj != null)
                        Log.i(TAG, "Syncing: ${(obj as ABase).Name}, thread: ${Thread.currentThread().name}")
                    // An entity with no SyncPart does nothing and still reports success.
                    obj?.run(ss ?: ServerSync.createForFutureExecution())

                    Result.success()

                } else {

                    when(entity) {
                        ServerSync.EntityId.ENTITY_FITANS -> {
                            val s = ServerSync.createForFutureExecution()
                            // both sends always run, so inventory requests go out even if fitoanalizes fail
                            if (   SyncFitoanalizes.sendFitoanalizes(s, null)
                                and SyncFitoanalizes.sendNewInventoryRequests(null)
                            ) Result.success() else Result.retry()
                        }
                        ServerSync.EntityId.ENTITY_CONTROL_ACTS -> {
                            if (SyncControlActs.sendNewControlActs(null)) Result.success() else Result.retry()
                        }
                        else -> Result.success()
                    }
                }

            } catch (e: Exception) {
                // Only exceptions other than lost hosts, reset streams and cancellation are
                // reported to Crashlytics. Every exception still leads to the result below.
                if(e !is UnknownHostException
                    && e !is StreamResetException
                    && e !is CancellationException) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                // A SyncPart named X that throws with message m gives "X: m". In send-only mode
                // obj stays null, so the prefix is "?".
                val msg = "${(obj as ABase?)?.Name ?: "?"}: ${e.message}"
                val data = Data.Builder()
                    .putString(KEY_ERROR_TEXT, msg)
                    .build()
                // A full sync fails at once and passes the message on, while a send-only run
                // retries up to the attempt limit.
                if (isFullSync) return@withContext Result.failure(data)
                return@withContext Result.retry()
            }

        }

    }

    override fun getNotificationTitle() =
            if(isFullSync) AgrohistoryApp.getStringRes(R.string.server_sync)
            else AgrohistoryApp.getStringRes(R.string.background_work_saving_fitan)

    override fun getNotificationMessage() =
            if(isFullSync) (ServerSync.getSyncerObjByEntityId(entity) as ABase?)?.Name ?: "?"
            else AgrohistoryApp.getStringRes(R.string.background_work_sending_to_server)

    override fun getNotificationId() =
            7842

    companion object {

        const val KEY_FULL_SYNC = "full_sync"
        const val KEY_ENTITY_TYPE = "entity_type"
        const val KEY_ERROR_TEXT = "error_text"

        val TAG: String = EntitySyncWorker::class.java.simpleName

        /**
         * When parentTaskInputData is given, it replaces the base input, cookies included. Entity
         * and mode are then written over it.
         */
        fun inputData(entityType: ServerSync.EntityId, fullSync: Boolean,
                      parentTaskInputData: Data? = null) =
            Data.Builder()
                .putAll(parentTaskInputData ?: BaseSyncWorker.inputData())
                .putInt(KEY_ENTITY_TYPE, entityType.ordinal)
                .putBoolean(KEY_FULL_SYNC, fullSync)
                .build()

    }

}
