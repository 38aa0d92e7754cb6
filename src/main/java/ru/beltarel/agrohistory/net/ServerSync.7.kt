package ru.beltarel.agrohistory.net

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.os.PowerManager
import android.util.Log
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.coroutines.runBlocking
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.U

class ServerSync private constructor(val syncCallback: SyncCallback) {

    // Sync parts
    private var partsToSync: ArrayList<ServerSync.SyncPart>? = null

    /**
     * Runs the sync on an AsyncTask worker thread. The executor is held weakly so a finished or
     * rotated screen is not kept alive by a running sync.
     */
    class ServerSyncTask : AsyncTask<String, Int, Void> {
        var parentRef: WeakReference<SyncTaskExecutor>? = null

        var syncCallback: ServerSyncProgress = ServerSyncProgress()
        private val partsToSync: ArrayList<ServerSync.SyncPart>?
        private var err: String? = null
        private var mWakeLock: PowerManager.WakeLock? = null
        var wasStartedSuccessfully: Boolean = false

        constructor(parent: SyncTaskExecutor, partsToSync: ArrayList<ServerSync.SyncPart>?) {
            this.partsToSync = partsToSync
            setParent(parent)
        }

        fun setParent(parent: SyncTaskExecutor) {
            this.parentRef = WeakReference(parent)
        }

        val context: Context?
            get() {
                val parent = parentRef?.get()
                return parent?.context
            }

        override fun onPreExecute() {
            // Registered globally here and cleared again in reset(), whichever way the task ends.
            AgrohistoryApp.setServerSyncTask(this)
            parentRef?.get()?.apply {
                // Keep the CPU awake while the sync runs
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Acquired with no timeout, so it is only released by reset() through
                // freeWakeLock().
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "agrohistory:serverSyncLock").apply { acquire() }
                onSyncStarted()
            }
        }

        override fun doInBackground(vararg p: String?): Void? {
            try {
                // runBlocking lets the suspend ServerSync.run finish on this worker thread before
                // onPostExecute runs.
                runBlocking {
                    ServerSync.run(syncCallback, partsToSync)
                }
            } catch (e: Exception) {
                // Only the message is kept. It is reported on the UI thread in onPostExecute, and
                // a null message counts as success.
                err = e.message
            }

            return null
        }

        override fun onProgressUpdate(vararg values: Int?) {
            parentRef?.get()?.onSyncProgress()
        }

        override fun onPostExecute(aVoid: Void?) {
            val syncTaskExecutor = parentRef?.get()
            // wasStartedSuccessfully stays false on this path, so onSyncDone reports the sync as
            // not started.
            if (!isLoggedIn()) {
                // A destroyed activity cannot show a dialog, so reset() is called directly and
                // onSyncDone still fires.
                if (syncTaskExecutor != null && !(syncTaskExecutor.context as Activity).isDestroyed)
                    Alerts.showMessage(
                        AgrohistoryApp.getStringRes(R.string.warning),
                        AgrohistoryApp.getStringRes(R.string.no_server_connection),
                        syncTaskExecutor.context
                    ) {
                        reset()
                    }
                else
                    reset()
            } else {
                wasStartedSuccessfully = true
                err?.also {
                    var err = it

                    // A host lookup failure is shown as the localized no-internet text instead of
                    // the raw exception message.
                    if (err.contains("No address associated with hostname") )
                        err = AgrohistoryApp.getStringRes(R.string.no_internet_connection)

                    // currentSyncPart is the last stage index reported through syncStageChanged.
                    // Zero means no stage was reached.
                    val s = "\n" + if (currentSyncPart == 0)
                        AgrohistoryApp.getStringRes(R.string.no_sync_stages_completed)
                    else
                        AgrohistoryApp.getStringRes(
                            R.string.sync_stages_completed,
                            (ssCurrent?.partsToSync?.get(currentSyncPart) as? ABase)?.Name ?: "?",
                            currentSyncPart,
                            ssCurrent?.partsCount
                        )

                    err += s

                    if (syncTaskExecutor != null && !(syncTaskExecutor.context as Activity).isDestroyed)
                        Alerts.showMessage(
                            AgrohistoryApp.getStringRes(R.string.error),
                            AgrohistoryApp.getStringRes(R.string.sync_interrupted, err),
                            syncTaskExecutor.context
                        ) {
                            reset()
                        }
                    else
                        reset()
                } ?: reset()
            }

            Log.i("ServerSyncTask", "Finished")
        }

        fun stop(){
            Log.i("ServerSyncTask", "CANCEL pressed!");
            // After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so reset() is
            // triggered from there.
            cancel(true)
            Log.i("ServerSyncTask", "isCancelled = ${isCancelled}")
        }

        override fun onCancelled() {
            Log.i("ServerSyncTask", "CANCELLED!");
            wasStartedSuccessfully = true
            reset()
        }

        fun reset(){
            freeWakeLock()
            AgrohistoryApp.setServerSyncTask(null)
            parentRef?.get()?.onSyncDone(isCancelled, wasStartedSuccessfully)
        }

        /**
         * Clearing the field means a second call does not release the lock again.
         */
        private fun freeWakeLock() {
            if (mWakeLock != null) {
                mWakeLock?.release()
                mWakeLock = null
            }
        }

        inner class ServerSyncProgress : SyncCallback {
            var currentTotalSize: Long = 0
            var lastTotalDataSize: Long = 0

            override fun progress(bytesDone: Long) {
                // These totals are shared by all tasks through the companion and are not reset
                // here.
                totalDataSize += bytesDone
                ServerSync.currentDataSize += bytesDone

                // The check fires only after more than 10240 bytes since the last publish. For
                // example, 4000 + 4000 + 3000 = 11000 publishes once.
                if (totalDataSize - lastTotalDataSize > 10 * 1024) { //inform every 10 kb
                    publishProgress()
                    lastTotalDataSize = totalDataSize
                }
            }

            override var totalBytes: Long
                get() = currentTotalSize
                set(bytesTotal: Long) { currentTotalSize = bytesTotal }

            override fun isCancelled(): Boolean = this@ServerSyncTask.isCancelled

            /**
             * A stage change always publishes, whatever the byte count.
             */
            override fun syncStageChanged(stageIndex: Int) {
                currentSyncPart = stageIndex
                publishProgress()
            }
        }
    }

    companion object {
        internal var ssCurrent: ServerSync? = null

        private var totalDataSize: Long = 0

        private var currentDataSize: Long = 0

        private var currentSyncPart: Int = 0
    }

    interface SyncPart {
        suspend fun run(ss: ServerSync): RunStatus
    }

    interface SyncTaskExecutor {
        fun onSyncStarted()
        fun onSyncProgress()
        fun onSyncDone(wasCancelled: Boolean, wasStartedSuccessfully: Boolean)
        val context: Context
    }

    interface SyncCallback : U.OnDownloadProgress {
        fun syncStageChanged(stageIndex: Int)
    }

    interface SyncCallbackExt : SyncCallback {
        fun done(error: String?)
        fun cancel()

        fun setResult(result: Any?)
    }
}
