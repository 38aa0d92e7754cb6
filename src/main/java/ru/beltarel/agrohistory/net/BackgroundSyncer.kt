package ru.beltarel.agrohistory.net

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/*
    Background syncer runs a sync action in the background, retrying it with a pause
    between attempts until it succeeds or the retries are exhausted.
    Tasks in the same queue run one after another.
 */
class BackgroundSyncer {
    companion object {
        /**
         * One mutex per queue name, created on first use and never removed.
         */
        private val mutexes = mutableMapOf<String, Mutex>()
        private val TAG = BackgroundSyncer::class.simpleName

        /**
         * An unknown queue reports false; true only while a task holds that queue's lock.
         */
        fun isActive(queueName: String = "default"): Boolean {
            return mutexes[queueName]?.isLocked ?: false
        }
        /**
         * Parameters:
         *  - syncAction: the function which does actual syncing
         *  - param: the parameter for syncAction to run
         *  - queueName: the background syncers are independent if they have different names
         *  - onSyncDone: invoked with true on success or false on failure
         */
        fun enqueueSync(
            syncAction: suspend (parameter: Any?) -> Boolean,
            queueName: String = "default",
            scope: CoroutineScope? = null,
            retriesCount: Int = Int.MAX_VALUE,
            param: Any? = null,
            onSyncDone: ((result: Boolean) -> Unit)? = null)
        {
            var mutex = mutexes[queueName]
            if (mutex == null) {
                mutex = Mutex()
                mutexes[queueName] = mutex
            }
            (scope ?: MainScope()).launch(Dispatchers.IO) {
                Log.i(TAG, "Background syncer is active")
                var success = false
                if (mutex.isLocked) {
                    Log.w(TAG, "Waiting for previous task to finish")
                }
                // Tasks sharing a queue name run one at a time; later ones suspend here until the
                // lock is released.
                mutex.withLock {
                    withContext(Dispatchers.IO) {
                        Log.i(TAG, "Background syncing started")
                        // A retriesCount of zero or less never calls syncAction and reports false;
                        // the default effectively retries until success.
                        for (i in 0 until retriesCount) {
                            success = try {
                                val r = syncAction(param)
                                // A plain failure on the last attempt skips the pause, but an
                                // exception always waits 30 s.
                                if (!r && i < retriesCount - 1) {   // not last try - sleep before next try
                                    delay(30_000)
                                }
                                r
                            }
                            catch (e: Exception) {
                                e.printStackTrace()
                                delay(30_000)
                                false
                            }
                            if (success) break  // have succesfully done
                        }
                        Log.i(TAG, "Background syncing done. Result: $success")
                    }
                }
                // Runs after the lock is released, on an IO thread.
                onSyncDone?.invoke(success)
            }
        }
    }
}
