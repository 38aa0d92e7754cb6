/*
 * Queues bunches of geotiff images and downloads them one bunch at a time in a single background
 * coroutine, and separately loads geotiff metadata through ServerSync. The queue, the bunch in
 * progress, its cancel handle and the worker job are companion state shared by all callers and
 * locked by one mutex when read or swapped. download() enqueues a bunch and starts a worker only
 * when none is active. The worker polls bunches until the queue is empty or three errors occur,
 * and fetches each missing file with requestSingleGeotiff. Status changes reach the UI through
 * DownloadStatusCallback on the main thread, and remove or removeAll stop the current bunch
 * through its cancel handle.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import android.widget.Toast
import java.io.FileOutputStream
import java.util.LinkedList
import java.util.Queue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.Geotiff
import ru.beltarel.agrohistory.obj.GeotiffBunch
import ru.beltarel.agrohistory.util.U

class GeotiffDownloader private constructor() {
    /**
     * Request body for one image; the serial names set the JSON keys the server receives.
     */
    @Serializable
    class SingleGeotiffRequest(@SerialName("IdField") val featureId: String, @SerialName("IdImage") val id: String, @SerialName("TypeImage") val type: Int)
    /**
     * downloadStarted and downloadFinished frame one worker run, while onStatusChanged fires for
     * each change to a bunch's flags or files; all are called on the main thread.
     */
    interface DownloadStatusCallback {
        fun downloadFinished()
        fun downloadStarted()
        fun onStatusChanged(bunch: GeotiffBunch)
    }
    companion object {
        val TAG = "GeotiffDownloader"
        val mutex = Mutex()
        val bunches: Queue<GeotiffBunch> = LinkedList()
        /**
         * Non-null only while the worker is processing this bunch; remove() compares against it to
         * decide whether to cancel.
         */
        var currentBunch: GeotiffBunch? = null
        var currentBunchCallback: U.CancellableDownloadProgress? = null
        private var downloadJob: Job? = null
        private var infoDownloadJob: Job? = null
        var infoDownloadCallback: ServerSync.SyncCallbackExt? = null
        var downloadStatusCallback: DownloadStatusCallback? = null

        @JvmStatic
        fun setCallback(callback: DownloadStatusCallback) {
            downloadStatusCallback = callback
        }

        /**
         * A new MainScope per call posts the callback to the main thread, so IO-thread code can
         * report; the callback is read when the post runs.
         */
        fun reportStatusChanged(bunch: GeotiffBunch) {
            MainScope().launch {
                downloadStatusCallback?.onStatusChanged(bunch)
            }
        }

        /**
         * A bunch counts as a duplicate if it equals a queued one or the one in progress, so it
         * cannot be downloaded twice at once; the flags are set after the lock is released.
         */
        suspend fun enqueueImpl(bunch: GeotiffBunch) {
            var added = false
            mutex.withLock {
                if (!bunches.contains(bunch) && bunch != currentBunch) {
                    bunches.add(bunch)
                    added = true
                }
            }
            if (added) {
                bunch.awaitingDownload = true
                reportStatusChanged(bunch)
                Log.i(TAG, "Enqueued bunch for ${bunch.date}")
            } else {
                Log.i(TAG, "Bunch for ${bunch.date} already queued")
            }
        }

        @JvmStatic
        fun remove(bunch: GeotiffBunch) = runBlocking {
            mutex.withLock {
                bunches.remove(bunch)
                if (bunch == currentBunch) {
                    currentBunchCallback?.cancel()
                    currentBunch = null
                }
            }
            bunch.awaitingDownload = false
            bunch.downloading = false
            reportStatusChanged(bunch)
        }

        @JvmStatic
        fun removeAll() = runBlocking {
            removeAllImpl()
        }

        /**
         * Each queued bunch is reported as idle before the queue is cleared; cancelling the handle
         * makes the worker stop before its next file.
         */
        suspend fun removeAllImpl() {
            mutex.withLock {
                for (b in bunches) {
                    b.awaitingDownload = false
                    b.downloading = false
                    reportStatusChanged(b)
                }
                bunches.clear()
            }
            currentBunchCallback?.cancel()
            currentBunch = null
        }

        /**
         * An empty response writes no file and records no FileInfo row; network or IO exceptions
         * go to the caller, which counts them as errors.
         */
        suspend fun requestSingleGeotiff(geotiff: Geotiff) {
            val req = SingleGeotiffRequest(geotiff.featureId, geotiff.id, geotiff.type)
            val data = ServerSync.webApi.downloadGeotiff(req)
            val bytes = data.bytes()
            if (bytes.isNotEmpty()) {
                val size = bytes.size
                FileOutputStream(geotiff.filePath).use {
                    it.write(bytes)
                }
                AppDb.getInstance().DAO().insertFileInfo(FileInfo(geotiff.localId, geotiff.localId, geotiff.filePath, null, 2, null, size.toLong(), null))
                Log.i(TAG, "Image ${geotiff.fileName} successfully downloaded")
            }
        }

        @JvmStatic
        fun download(bunch: GeotiffBunch) {
            // True only when a job exists and is active. The worker clears downloadJob under the
            // same lock once it finds the queue empty, so a bunch queued before that is picked up
            // and one queued after starts a new worker.
            val running = runBlocking {
                enqueueImpl(bunch)
                mutex.withLock {
                    downloadJob != null && downloadJob?.isActive != false
                }
            }
            // a download job that is still running will pick up the queued bunch itself
            if (running) return
            downloadJob = MainScope().launch(Dispatchers.IO) {
                // Counts failures across all bunches in the run, so three failed files anywhere
                // end it, e.g. one in the first bunch and two in the second.
                var errorCount = 0
                var empty: Boolean
                // Set when the worker saw an empty queue and cleared downloadJob; the finally
                // block then leaves newly queued bunches for the next worker.
                var handedOver = false
                try {
                    AgrohistoryApp.getCurrentUser().tryLogin(true)
                    // Without a login the whole queue is dropped; downloadStarted is never sent
                    // but the finally block still sends downloadFinished.
                    if (!ServerSync.isLoggedIn()) {
                        removeAllImpl()
                        return@launch
                    }
                    withContext(Dispatchers.Main) {
                        downloadStatusCallback?.downloadStarted()
                    }
                    mutex.withLock {
                        empty = bunches.isEmpty()
                        handedOver = empty
                        if (empty) downloadJob = null
                    }
                    // After the third error the loop ends with the queue possibly non-empty and
                    // handedOver false, so the finally block resets the remaining bunches.
                    while (!empty && errorCount < 3) {
                        yield()
                        mutex.withLock {
                            currentBunch = bunches.poll()
                            // A new handle per bunch, so cancelling a removed bunch does not stop
                            // the next one.
                            currentBunchCallback = U.CancellableDownloadProgress()
                        }
                        currentBunch?.let {
                            Log.i(TAG, "Downloading bunch for ${it.date}")
                            it.awaitingDownload = false
                            it.downloading = true
                            reportStatusChanged(it)
                            for (g in it.geotiffs) {
                                yield()
                                // Cancellation is checked only between files; a request already
                                // running finishes and its file is kept.
                                if (currentBunchCallback?.isCancelled() == true) {
                                    break
                                }
                                // Files already on disk are skipped, so downloading a bunch again
                                // only fetches what is missing.
                                if (!g.fileExists()) {
                                    try {
                                        requestSingleGeotiff(g)
                                        withContext(Dispatchers.Main) {
                                            downloadStatusCallback?.onStatusChanged(it)
                                        }
                                        it.markGeotiffAsExisting(g)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        errorCount++
                                        if (errorCount == 3) {
                                            withContext(Dispatchers.Main) {
                                                Toast.makeText(
                                                    AgrohistoryApp.getMainActivity(),
                                                    R.string.geotiff_download_error,
                                                    Toast.LENGTH_LONG
                                                ).show()
                                            }
                                            // Leaves only the file loop; the bunch is still marked
                                            // not downloading before the while condition ends the
                                            // run.
                                            break
                                        }
                                    }
                                }
                            }
                            it.downloading = false
                            reportStatusChanged(it)
                            Log.i(TAG, "Finished bunch for ${it.date}")
                        }
                        mutex.withLock {
                            empty = bunches.isEmpty()
                            handedOver = empty
                            if (empty) downloadJob = null
                            currentBunch = null
                        }
                    }
                } finally {
                    // NonCancellable lets the cleanup and downloadFinished run even when the job
                    // was cancelled.
                    withContext(NonCancellable) {
                        mutex.withLock {
                            while (!handedOver && !bunches.isEmpty()) {
                                bunches.poll().let {
                                    it?.awaitingDownload = false
                                    if (it != null) {
                                        reportStatusChanged(it)
                                    }
                                }
                            }
                        }
                        withContext(Dispatchers.Main) {
                            downloadStatusCallback?.downloadFinished()
                        }
                    }
                }
            }
        }

        /**
         * Cancels the previous load and its callback first, so only the latest callback can
         * receive done.
         */
        fun downloadGeotiffsInfo(filter: SyncGeotiff.GeotiffFilter, callback: ServerSync.SyncCallbackExt) {
            infoDownloadJob?.cancel()
            infoDownloadCallback?.cancel()
            infoDownloadCallback = callback
            infoDownloadJob = MainScope().launch {
                Log.i(TAG, "Loading images started ${filter.startDate} - ${filter.endDate}")
                val errText = withContext(Dispatchers.IO) {
                    try {
                        AgrohistoryApp.getCurrentUser().tryLogin(true)
                        // done receives "_" when the sync reports exactly one new operation, ""
                        // otherwise, or the exception text on failure.
                        return@withContext if (!isActive) {
                            ""
                        } else {
                            val res = ServerSync.runSyncGeotiff(infoDownloadCallback!!, filter)
                            if (res.newOperations == 1) "_" else ""
                        }
                    } catch (e: Exception) {
                        // The error text is the exception message, or the exception's description
                        // when it has no message.
                        return@withContext e.message ?: e.toString()
                    }
                }
                // A cancelled load never calls done, so a superseded callback gets no result.
                if (!isActive) {
                    Log.i(TAG, "Loading images cancelled ${filter.startDate} - ${filter.endDate}")
                } else {
                    Log.i(TAG, "Loading images finished ${filter.startDate} - ${filter.endDate}")
                    infoDownloadCallback?.done(errText)
                }
            }
        }
    }
}
