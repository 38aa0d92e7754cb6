package ru.beltarel.agrohistory.net

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.SerializationStrategy

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.util.U

class ServerSync private constructor(
    private val callback: SyncCallback?,
    private var partsToSync: ArrayList<SyncPart> = ArrayList()
) {

    interface SyncCallback : U.OnDownloadProgress {
        fun syncStageChanged(stageIndex: Int)
    }

    interface SyncCallbackExt : SyncCallback {
        fun done(error: String?)
        fun setResult(result: Any?)
        fun cancel()
    }

    interface SyncPart {
        @Throws(Exception::class)
        suspend fun run(ss: ServerSync): RunStatus
    }

    companion object {

        private var onBackgroundSyncFinished: ((log: Boolean, message: String) -> Unit)? = null

        @JvmStatic
        suspend fun run(callback: SyncCallback, partsToSync: ArrayList<SyncPart>?) {
            // Each call replaces the current instance, so a later cancellation or lookup sees only
            // the newest run.
            ssCurrent = ServerSync(callback, partsToSync ?: ArrayList())
            if (isLoggedIn()) {
                ssCurrent?.start()
            } else {
                // Attempts a login once, then checks again. If it still fails, the sync is not
                // started and IOException is thrown.
                AgrohistoryApp.getCurrentUser().tryLogin(true)
                if (isLoggedIn()) {
                    ssCurrent?.start()
                } else {
                    throw IOException("Login error")
                }
            }
        }

        @JvmStatic
        fun runInBackground(
            inputData: Data? = null,
            onStarted: () -> Unit = {},
            onFinished: ((log: Boolean, message: String) -> Unit)? = null
        ) {
            // A background run has no callback or parts. Completion is reported through
            // onBackgroundSyncFinished.
            ssCurrent = ServerSync(null, ArrayList())
            onStarted.invoke()
            // Passing null keeps the previously stored finish callback rather than clearing it.
            onBackgroundSyncFinished = onFinished ?: onBackgroundSyncFinished
            ssCurrent?.startBackground(inputData)

        }

        @JvmStatic
        fun runPeriodicSync() {
            // Preference 0 turns periodic sync off. The default 4 and any unlisted value fall
            // through to 24 hours.
            val preference = AgrohistoryApp.getPrefs().getInt("auto_sync_period", 4)
            if (preference == 0) {
                stopPeriodicSync()
            } else {
                // Preference index to sync interval in hours
                val repeatInterval: Long = when (preference) {
                    1 -> 1
                    2 -> 3
                    3 -> 12
                    else -> 24
                }
                // CANCEL_AND_REENQUEUE replaces any existing schedule under this name, so a
                // changed period takes effect on the next call.
                WorkManager.getInstance(AgrohistoryApp.getContext()).enqueueUniquePeriodicWork(
                    "periodic_sync_runner",
                    ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                    PeriodicWorkRequest.Builder(PeriodicSyncWorker::class.java, repeatInterval, TimeUnit.HOURS)
                        .setInputData(PeriodicSyncWorker.prepareInputData())
                        .build()
                )
            }
        }

        @JvmStatic
        fun stopPeriodicSync() {
            WorkManager.getInstance(AgrohistoryApp.getContext()).cancelUniqueWork("periodic_sync_runner")
        }

        @JvmStatic
        fun cancelCurrentSync(onSyncCancelled: () -> Unit) {
            val context = AgrohistoryApp.getContext()
            WorkManager.getInstance(context).cancelUniqueWork("background_sync")
            // LiveData.observeForever must be called on the main thread, so the observer is
            // registered from a post to the main looper.
            Handler(Looper.getMainLooper()).post {
                val liveData = currentSyncTaskLiveData
                liveData.observeForever(object : Observer<List<WorkInfo>> {
                    override fun onChanged(value: List<WorkInfo>) {
                        // Fires only once every tracked sync is finished, or none exists. The
                        // observer then removes itself, so the callback runs a single time.
                        if (value.isEmpty() || value.all { it.state.isFinished }) {
                            liveData.removeObserver(this)
                            onSyncCancelled.invoke()
                        }
                    }
                })
            }
        }

        @JvmStatic
        suspend fun runSyncGeotiff(
            callback: SyncCallbackExt,
            requestParams: SyncGeotiff.GeotiffFilter
        ): RunStatus {
            val ss = ServerSync(callback)
            if (isLoggedIn()) {
                return ss.startSyncGeotiff(requestParams)
            }
            // Without a session, returns RunStatus(0, 0) and makes no login attempt.
            return RunStatus(0, 0)
        }

        @JvmStatic
        fun createForFutureExecution(): ServerSync {
            return ServerSync(null)
        }

        private var ssCurrent: ServerSync? = null

        suspend fun <T : SyncableObject> sendSyncableObjects(
            serializationStrategy: SerializationStrategy<in T>,
            request: String,
            terminateOnError: Boolean,
            editingHttpMethod: SyncableObject.HttpMethod,
            editParam: Int,
            deleteParam: Int,
            vararg objects: T?
        ): Boolean {
            // Sends new, edited and deleted objects, passing null for the extra argument.
            return sendSyncableObjects(
                serializationStrategy,
                request,
                terminateOnError,
                editingHttpMethod,
                editParam,
                deleteParam,
                null,
                true,
                true,
                true,
                *objects
            )
        }

        suspend fun <T : SyncableObject> sendSyncableObjects(
            serializationStrategy: SerializationStrategy<in T>,
            request: String,
            terminateOnError: Boolean,
            editingHttpMethod: SyncableObject.HttpMethod,
            editParam: Int,
            deleteParam: Int,
            sendNew: Boolean,
            sendEdited: Boolean,
            sendDeleted: Boolean,
            vararg objects: T?
        ): Boolean {
            // Same as the full overload with null for the extra argument.
            return sendSyncableObjects(
                serializationStrategy,
                request,
                terminateOnError,
                editingHttpMethod,
                editParam,
                deleteParam,
                null,
                sendNew,
                sendEdited,
                sendDeleted,
                *objects
            )
        }

    }

}
