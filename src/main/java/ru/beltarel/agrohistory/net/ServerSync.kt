/*
 * Runs data synchronisation between the app and the server, both as a foreground AsyncTask and as
 * a background WorkManager chain. In the foreground path, ServerSyncTask calls ServerSync.run,
 * which logs in if needed and has start run each SyncPart in list order while reporting progress
 * through the shared static counters. In the background path, startBackground turns the entity
 * dependency tree into waves of parallel workers and records the outcome in preferences. The
 * companion holds the process-wide Retrofit client, the cookie jar that decides login state, and
 * helpers for sending SyncableObjects, uploading images and files, and downloading files.
 * initRetrofit must run before any helper touches webApi.
 */
package ru.beltarel.agrohistory.net

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import android.webkit.CookieManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.bumptech.glide.load.model.LazyHeaders
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.http2.StreamResetException
import okhttp3.internal.toLongOrDefault
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Invocation
import retrofit2.Retrofit
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.commons.SerializableCookie
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.EntityWithSimpleImage
import ru.beltarel.agrohistory.obj.FileInfo
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.obj.SyncableObject.HttpMethod
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.U

// Bulk sending of syncable objects to the server: walks the objects, picks the
// HTTP method for each one, sends it and records the result.
@Suppress("BlockingMethodInNonBlockingContext")
class ServerSync private constructor(
    callback: SyncCallback?, sps: ArrayList<SyncPart> = ArrayList()
) {
    /**
     * Progress callback for a whole sync run. ServerSyncProgress implements it by storing the
     * stage index in currentSyncPart and publishing AsyncTask progress on every stage change.
     */
    interface SyncCallback: U.OnDownloadProgress {
        fun syncStageChanged(stageIndex: Int)
    }

    /**
     * One unit of synchronisation. run receives the ServerSync so the part can reach its
     * syncCallback and check syncIsCancelled. For SyncAgroperations, start reads newOperations and
     * newSubOperations from the returned RunStatus.
     */
    interface SyncPart {
        suspend fun run(ss: ServerSync): RunStatus
    }

    /**
     * Callback with completion hooks, required by runSyncGeotiff in place of the plain
     * SyncCallback.
     */
    interface SyncCallbackExt : SyncCallback {
        fun done(error: String?)
        fun setResult(result: Any?)
        fun cancel()
    }

    /**
     * Host of a ServerSyncTask, notified on the UI thread. onPostExecute casts context to
     * Activity, so the context given here must be an Activity.
     */
    interface SyncTaskExecutor {
        fun onSyncStarted()
        fun onSyncProgress()
        fun onSyncDone(wasCancelled: Boolean, wasStartedSuccessfully: Boolean)
        val context: Context
    }

    /**
     * Thrown by RetrofitClientInterceptor for non-2xx responses and carries the status code.
     * sendSyncableObjects does not turn res false for it, and sendToStorage treats code 409 as an
     * upload that already exists.
     */
    class HttpException(val code: Int, message: String) : IOException(message)

    /**
     * The integer form of each constant is its ordinal, which fromInt relies on. Inserting a
     * constant in the middle therefore shifts the value of every later one.
     */
    enum class EntityId {
        ENTITY_UNDEFINED,
        ENTITY_APP_SETTINGS,
        ENTITY_LAYERS,
        ENTITY_USERS,
        ENTITY_SYSTEM_USERS,
        ENTITY_CLUSTERS_AND_REGIONS,
        ENTITY_STYLES,
        ENTITY_CULTURES,
        ENTITY_SEEDS,
        ENTITY_FERTILIZERS,
        ENTITY_SOIL_PROTECTIONS,
        ENTITY_AGROPER_TYPES,
        ENTITY_GEOTIFF_SUBTYPES,
        ENTITY_DIRECTORIES,
        ENTITY_CROPFIELDS,
        ENTITY_CADASTERS,
        ENTITY_MACHINE_TYPES,
        ENTITY_MACHINES,
        ENTITY_TOOLS,
        ENTITY_FITAN_PARAMS,
        ENTITY_SAMPLINGS,
        ENTITY_AGROPERS,
        ENTITY_QE,
        ENTITY_FITAN_TEMPLATES,
        ENTITY_FITAN_TASKS,
        ENTITY_FITANS,
        ENTITY_COMMENTS,
        ENTITY_CONTROL_ACTS,
        ENTITY_RECOMMENDATIONS,
        ENTITY_STOCKS,
        ENTITY_CONSIGNMENTS,
        ENTITY_WRITEOFFS,
        ENTITY_CROP_ROTATION,
        ENTITY_NDVI,
        ENTITY_METEO_HISTORY,
        ENTITY_GARDENING_SEASONS,
        ENTITY_GARDENING_CROPS,
        ENTITY_GARDENING_VARIETIES,
        ENTITY_GARDENING_DISEASES,
        ENTITY_GARDENING_FIELDS,
        ENTITY_GARDENING_SECTIONS,
        ENTITY_GARDENING_ROWS,
        ENTITY_GARDENING_TREES,
        ENTITY_GARDENING_FITANS,
        ENTITY_CROP_PILES,
        ENTITY_FIELD_NOTES,
        ENTITY_DISEASE_FULL,
        ENTITY_VERMIN_FULL,
        ENTITY_WEED_FULL,
        ENTITY_TECHMAP;

        companion object {
            /**
             * Linear scan over the 50 constants: fromInt(3) gives ENTITY_USERS, while fromInt(-1)
             * or fromInt(50) falls back to ENTITY_UNDEFINED.
             */
            fun fromInt(value: Int) = values().firstOrNull { it.ordinal == value } ?: ENTITY_UNDEFINED
        }
    }

    /**
     * Read from the application on every access, so it always reflects the user who is logged in
     * at that moment rather than a snapshot.
     */
    val currentUser: CurrentUser
        get() = AgrohistoryApp.currentUser

    /**
     * Count of the parts in this instance; used for the "n of m" figures in fullMessage and in the
     * error text of ServerSyncTask.
     */
    private val partsCount: Int
        get() = partsToSync.size

    /**
     * Returns "..." for an index outside the list. Otherwise it casts the part to ABase, so every
     * SyncPart placed in partsToSync must also be an ABase or this throws ClassCastException.
     */
    fun getName(index: Int): String {
        return if (index > partsToSync.size - 1 || index < 0) "..." else (partsToSync[index] as ABase).Name
    }

    /**
     * Builds the progress line from the shared counters, showing the stage number 1-based and the
     * sizes in whole kilobytes by integer division. Example: with currentSyncPart 2 of 10 parts,
     * currentDataSize 5000 and totalDataSize 20480, it passes 3, 10, the name of the third part, 4
     * and 20.
     */
    val fullMessage: String
        get() = AgrohistoryApp.context.getString(
            R.string.sync_message,
            currentSyncPart + 1, partsCount, getName(currentSyncPart),
            currentDataSize / 1024,
            totalDataSize / 1024, // in kbytes
        )


    /**
     * AsyncTask wrapper around a foreground sync. onPreExecute registers the task with the app and
     * takes a wake lock, and doInBackground blocks on ServerSync.run. Afterwards onPostExecute or
     * onCancelled reaches reset, which releases the lock, unregisters the task and notifies the
     * parent.
     */
    class ServerSyncTask : AsyncTask<String, Int, Void> {
        // A weak reference, so the task does not keep its host alive; every use goes through get()
        // and tolerates null.
        var parentRef: WeakReference<SyncTaskExecutor>? = null

        // Passed to ServerSync.run as the run's callback. It is an inner class so it can call
        // publishProgress and read this task's cancelled flag.
        var syncCallback: ServerSyncProgress = ServerSyncProgress()
        // A null list reaches ServerSync.run, which substitutes an empty list, and the ServerSync
        // constructor then fills that with the default parts.
        private val partsToSync: ArrayList<ServerSync.SyncPart>?
        private var err: String? = null
        // Acquired in onPreExecute and released only through freeWakeLock in reset.
        private var mWakeLock: PowerManager.WakeLock? = null
        // Becomes true only in the logged-in branch of onPostExecute or in onCancelled, and is
        // handed to onSyncDone by reset.
        var wasStartedSuccessfully: Boolean = false

        constructor(parent: SyncTaskExecutor, partsToSync: ArrayList<ServerSync.SyncPart>?) {
            this.partsToSync = partsToSync
            setParent(parent)
        }

        // Replaces the weak reference, so all later callbacks go to the given executor.
        fun setParent(parent: SyncTaskExecutor) {
            this.parentRef = WeakReference(parent)
        }

        // Null once the parent has been collected or when none was set.
        val context: Context?
            get() {
                val parent = parentRef?.get()
                return parent?.context
            }

        // Runs on the UI thread before doInBackground. If the parent is already gone, no wake lock
        // is taken and onSyncStarted is skipped; freeWakeLock copes with the missing lock later.
        override fun onPreExecute() {
            AgrohistoryApp.setServerSyncTask(this)
            parentRef?.get()?.apply {
                // Keep the CPU awake while the sync runs
                val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                // The lock is acquired without a timeout, so it stays held until reset runs; every
                // way out of the task has to reach reset.
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "agrohistory:serverSyncLock").apply { acquire() }
                onSyncStarted()
            }
        }

        // runBlocking bridges the suspending ServerSync.run onto the AsyncTask worker thread.
        // Progress reaches the UI only through syncCallback, and any failure is turned into err
        // for onPostExecute.
        override fun doInBackground(vararg p: String?): Void? {
            try {
                runBlocking {
                    // Can throw IOException("Login error") when the single login attempt fails, or
                    // rethrow whatever a part threw; both land in the catch below.
                    ServerSync.run(syncCallback, partsToSync)
                }
            } catch (e: Exception) {
                // Only the message is kept, or the exception's description when it has none. It is
                // reported on the UI thread in onPostExecute.
                err = e.message ?: e.toString()
            }

            // The task produces no value; the outcome is carried by err and the login state.
            return null
        }

        // The published values are not passed on. The parent has to read progress from shared
        // state such as currentSyncPart or fullMessage.
        override fun onProgressUpdate(vararg values: Int?) {
            parentRef?.get()?.onSyncProgress()
        }

        // AsyncTask does not call this after stop, because onCancelled runs instead. Login state
        // is checked first: when logged out, the connection warning is shown whatever err holds.
        // When logged in, err is shown with stage details, or reset runs at once if there was no
        // error. Each branch ends in reset, either directly or from the dialog callback.
        override fun onPostExecute(aVoid: Void?) {
            val syncTaskExecutor = parentRef?.get()
            if (!isLoggedIn()) {
                // The context is cast to Activity and the dialog is shown only while that activity
                // is not destroyed. Otherwise reset runs immediately so the wake lock is not kept.
                if (syncTaskExecutor != null && !(syncTaskExecutor.context as Activity).isDestroyed)
                    Alerts.showMessage(
                        AgrohistoryApp.getStringRes(R.string.warning),
                        AgrohistoryApp.getStringRes(R.string.no_server_connection),
                        syncTaskExecutor.context
                    ) {
                        // reset is the dialog's callback, so the wake lock and the task
                        // registration stay until that callback runs.
                        reset()
                    }
                else
                    reset()
            } else {
                // Login held at the end, so the sync counts as started even if a part later
                // failed.
                wasStartedSuccessfully = true
                err?.also {
                    // A local copy that shadows the field, so the message can be extended without
                    // changing err.
                    var err = it

                    // A failed host lookup is shown as the localized no-internet text instead of
                    // the raw resolver message.
                    if (err.contains("No address associated with hostname") )
                        err = AgrohistoryApp.getStringRes(R.string.no_internet_connection)

                    // start advances currentSyncPart only after a part succeeds, so it names the
                    // part that failed and also equals the number of parts completed. Example: a
                    // failure in the fourth of 20 parts gives index 3, that part's name and "3 of
                    // 20"; index 0 selects the "no stages completed" text.
                    val s = "\n" + if (currentSyncPart == 0)
                        AgrohistoryApp.getStringRes(R.string.no_sync_stages_completed)
                    else
                        AgrohistoryApp.getStringRes(
                            R.string.sync_stages_completed,
                            (ssCurrent?.partsToSync?.get(currentSyncPart) as? ABase)?.Name ?: "?",
                            currentSyncPart,
                            ssCurrent?.partsCount ?: 0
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

        // cancel(true) interrupts the worker thread and sets the flag that
        // ServerSyncProgress.isCancelled reports. Parts and downloadToFile can then stop, and
        // AsyncTask calls onCancelled instead of onPostExecute.
        fun stop(){
            Log.i("ServerSyncTask", "CANCEL pressed!");
            cancel(true)
            Log.i("ServerSyncTask", "isCancelled = ${isCancelled}")
        }

        // Called on the UI thread once doInBackground returns after stop. No error dialog is
        // shown, and the run is still reported as started.
        override fun onCancelled() {
            Log.i("ServerSyncTask", "CANCELLED!");
            wasStartedSuccessfully = true
            reset()
        }

        // Order: release the wake lock, clear the app's task reference, then tell the parent
        // whether the task was cancelled. freeWakeLock nulls the field, so a second reset does not
        // release twice, but onSyncDone is called on every reset.
        fun reset(){
            freeWakeLock()
            AgrohistoryApp.setServerSyncTask(null)
            parentRef?.get()?.onSyncDone(isCancelled, wasStartedSuccessfully)
        }

        // Releases the lock at most once, because the field is nulled after release.
        private fun freeWakeLock() {
            if (mWakeLock != null) {
                mWakeLock?.release()
                mWakeLock = null
            }
        }

        // Feeds byte progress and stage changes from the sync parts into the shared counters of
        // the companion and into AsyncTask progress updates.
        inner class ServerSyncProgress : SyncCallback {
            /**
             * Expected size of the current download, set by downloadToFile from the response's
             * content length and only stored and returned here.
             */
            var currentTotalSize: Long = 0
            /**
             * totalDataSize at the moment of the last publish, used to throttle progress updates.
             */
            var lastTotalDataSize: Long = 0

            /**
             * Adds each chunk to totalDataSize, which covers the whole run, and to
             * currentDataSize, which start resets for each part. Publishing happens only after
             * more than 10 KiB since the last publish. Example with 4096-byte chunks from zero:
             * 4096 and 8192 stay quiet, 12288 publishes and becomes the new mark.
             */
            override fun progress(bytesDone: Long) {
                totalDataSize += bytesDone
                ServerSync.currentDataSize += bytesDone

                if (totalDataSize - lastTotalDataSize > 10 * 1024) { //inform every 10 kb
                    publishProgress()
                    lastTotalDataSize = totalDataSize
                }
            }

            override fun getTotalBytes(): Long = currentTotalSize
            override fun setTotalBytes(bytesTotal: Long) { currentTotalSize = bytesTotal }

            /**
             * Reflects the AsyncTask flag set by stop, and so is what syncIsCancelled and
             * downloadToFile see.
             */
            override fun isCancelled(): Boolean = this@ServerSyncTask.isCancelled

            /**
             * Called through ServerSync.progress. It stores the stage index in the shared counter
             * and publishes at once, with no byte threshold.
             */
            override fun syncStageChanged(stageIndex: Int) {
                currentSyncPart = stageIndex
                publishProgress()
            }
        }
    }

    /**
     * Process-wide state and helpers shared by every ServerSync instance and by ServerSyncTask;
     * the counters and ssCurrent are overwritten by each new run.
     */
    companion object {
        const val TAG = "ServerSync"
        private const val BACKGROUND_SYNC_WORK_NAME = "background_sync"
        private const val PERIODIC_SYNC_RUNNER_NAME = "periodic_sync_runner"

        // Прогресс синхронизации: обработанный и общий объём данных, текущая часть
        var currentDataSize: Long = 0
        /**
         * Reset to 0 at the start of each foreground run; currentDataSize is reset before each
         * part.
         */
        var totalDataSize: Long = 0
        /**
         * Zero-based index of the running part. start writes it, and ServerSyncProgress writes it
         * too.
         */
        var currentSyncPart = 0

        // HTTP-клиенты сервера и заголовки для загрузок Glide
        lateinit var webApi: WebApi
            /**
             * Assigned only in initRetrofit, so reading it earlier throws
             * UninitializedPropertyAccessException; retrofitIsReady checks for this.
             */
            private set
        private lateinit var retrofit: Retrofit
        /**
         * Cached cookie header for image loading. getSessionHeaders builds it lazily and logout
         * clears it.
         */
        private var glideHeaders: LazyHeaders.Builder? = null

        // Текущий экземпляр синхронизации
        var ssCurrent: ServerSync? = null

        // Колбэк завершения фоновой синхронизации: признак успеха и текст
        var onBackgroundSyncFinished: ((success: Boolean, text: String) -> Unit)? = null

        /**
         * initRetrofit hands the client the instance held at that moment, so a later setCookieJar
         * changes what isLoggedIn reads but not the jar the HTTP client uses.
         */
        private var cookieJar: SessionCookieJar = SessionCookieJar()

        // Время последней удачной синхронизации, хранится в настройках
        val lastSyncTimeLiveData: MutableLiveData<Long> = MutableLiveData(AgrohistoryApp.prefs.getLong("last_successful_sync_time", -1))

        /**
         * ignoreUnknownKeys lets the Retrofit converter and the error parser accept responses that
         * carry fields the data classes do not declare.
         */
        val json = Json { ignoreUnknownKeys = true }

        // Общий мьютекс для повторных попыток входа
        val loginRetryMutex = Mutex()

        // Части синхронизации по идентификатору сущности
        private val entitiesMap: Map<EntityId, SyncPart> = mapOf<EntityId, SyncPart>(
            Pair(EntityId.ENTITY_APP_SETTINGS, SyncAppSettings()),
            Pair(EntityId.ENTITY_LAYERS, SyncLayers()),
            Pair(EntityId.ENTITY_USERS, SyncUsers()),
            Pair(EntityId.ENTITY_SYSTEM_USERS, SyncSystemUsers()),
            Pair(EntityId.ENTITY_CLUSTERS_AND_REGIONS, SyncClustersAndRegions()),
            Pair(EntityId.ENTITY_STYLES, SyncStyles()),
            Pair(EntityId.ENTITY_CULTURES, SyncCultures()),
            Pair(EntityId.ENTITY_SEEDS, SyncSeeds()),
            Pair(EntityId.ENTITY_FERTILIZERS, SyncFertilizers()),
            Pair(EntityId.ENTITY_SOIL_PROTECTIONS, SyncSoilProtections()),
            Pair(EntityId.ENTITY_AGROPER_TYPES, SyncAgroperTypes()),
            Pair(EntityId.ENTITY_GEOTIFF_SUBTYPES, SyncGeotiffSubtypes()),
            Pair(EntityId.ENTITY_DIRECTORIES, SyncDirectories()),
            Pair(EntityId.ENTITY_CROPFIELDS, SyncCropfields()),
            Pair(EntityId.ENTITY_CADASTERS, SyncCadasters()),
            Pair(EntityId.ENTITY_MACHINE_TYPES, SyncMachineTypes()),
            Pair(EntityId.ENTITY_MACHINES, SyncMachines()),
            Pair(EntityId.ENTITY_TOOLS, SyncAgroInstr()),
            Pair(EntityId.ENTITY_FITAN_PARAMS, SyncFitanParams()),
            Pair(EntityId.ENTITY_SAMPLINGS, SyncSampling()),
            Pair(EntityId.ENTITY_AGROPERS, SyncAgroperations()),
            Pair(EntityId.ENTITY_QE, SyncQualityEvaluations()),
            Pair(EntityId.ENTITY_FITAN_TEMPLATES, SyncFitanTemplates()),
            Pair(EntityId.ENTITY_FITAN_TASKS, SyncFitanTasks()),
            Pair(EntityId.ENTITY_FITANS, SyncFitoanalizes()),
            Pair(EntityId.ENTITY_COMMENTS, SyncComments()),
            Pair(EntityId.ENTITY_CONTROL_ACTS, SyncControlActs()),
            Pair(EntityId.ENTITY_RECOMMENDATIONS, SyncRecommendations()),
            Pair(EntityId.ENTITY_STOCKS, SyncStocks()),
            Pair(EntityId.ENTITY_CONSIGNMENTS, SyncConsignments()),
            Pair(EntityId.ENTITY_WRITEOFFS, SyncWriteoffs()),
            Pair(EntityId.ENTITY_CROP_ROTATION, SyncCropRotation()),
            Pair(EntityId.ENTITY_NDVI, SyncNdvi()),
            Pair(EntityId.ENTITY_METEO_HISTORY, SyncMeteoHistory()),
            Pair(EntityId.ENTITY_GARDENING_SEASONS, SyncGardeningSeasons()),
            Pair(EntityId.ENTITY_GARDENING_CROPS, SyncGardeningCrops()),
            Pair(EntityId.ENTITY_GARDENING_VARIETIES, SyncGardeningVarieties()),
            Pair(EntityId.ENTITY_GARDENING_DISEASES, SyncGardeningDiseases()),
            Pair(EntityId.ENTITY_GARDENING_FIELDS, SyncGardeningFields()),
            Pair(EntityId.ENTITY_GARDENING_SECTIONS, SyncGardeningSections()),
            Pair(EntityId.ENTITY_GARDENING_ROWS, SyncGardeningRows()),
            Pair(EntityId.ENTITY_GARDENING_TREES, SyncGardeningTrees()),
            Pair(EntityId.ENTITY_GARDENING_FITANS, SyncGardeningFitans()),
            Pair(EntityId.ENTITY_CROP_PILES, SyncCropPiles()),
            Pair(EntityId.ENTITY_FIELD_NOTES, SyncFieldNotes()),
            Pair(EntityId.ENTITY_DISEASE_FULL, SyncDiseaseFull()),
            Pair(EntityId.ENTITY_VERMIN_FULL, SyncVerminFull()),
            Pair(EntityId.ENTITY_WEED_FULL, SyncWeedFull()),
            Pair(EntityId.ENTITY_TECHMAP, SyncTechmap()),
        )

        /**
         * Returns null for any EntityId without an entry, ENTITY_UNDEFINED included.
         */
        fun getSyncerObjByEntityId(entityId: EntityId): SyncPart? {
            return entitiesMap[entityId]
        }

        /**
         * The same object as ssCurrent, exposed as a static getter for Java callers.
         */
        @JvmStatic
        val current: ServerSync?
        get() {
            return ssCurrent
        }

        /**
         * Each access asks WorkManager for a new LiveData over the unique background chain; the
         * list is empty when no such work exists.
         */
        val currentSyncTaskLiveData: LiveData<List<WorkInfo>>
            get() = WorkManager.getInstance(AgrohistoryApp.context).getWorkInfosForUniqueWorkLiveData(BACKGROUND_SYNC_WORK_NAME)

        /**
         * Replaces ssCurrent before login is checked, so a failed login still leaves the new
         * instance as current. If the cookie jar reports no login, one tryLogin attempt follows
         * and the state is read again. If still logged out, it throws IOException("Login error"),
         * which ServerSyncTask stores as err.
         */
        @JvmStatic
        suspend fun run(callback: SyncCallback?, partsToSync: ArrayList<SyncPart>?) {
            ssCurrent = ServerSync(callback, partsToSync ?: ArrayList())
            if (isLoggedIn()) {
                ssCurrent?.start()
            } else {
                AgrohistoryApp.getCurrentUser().tryLogin(true)
                if (isLoggedIn()) {
                    ssCurrent?.start()
                } else {
                    throw IOException("Login error")
                }
            }
        }

        /**
         * Schedules the background chain and returns without waiting. onStarted runs synchronously
         * before scheduling. A null onFinished keeps the listener set by an earlier call instead
         * of clearing it.
         */
        @JvmStatic
        fun runInBackground(
            inputData: Data? = null,
            onStarted: () -> Unit = {},
            onFinished: ((log: Boolean, message: String) -> Unit)? = null
        ) {
            // With an empty parts list the constructor fills in the default parts and builds the
            // dependency tree that startBackground then uses up.
            ssCurrent = ServerSync(null, ArrayList())
            onStarted.invoke()
            onBackgroundSyncFinished = onFinished ?: onBackgroundSyncFinished
            ssCurrent?.startBackground(inputData)

        }

        @JvmStatic
        fun runPeriodicSync() {
            // Default index 4. Mapping: 0 stops periodic sync, 1 gives 1 hour, 2 gives 3 hours, 3
            // gives 12 hours, and any other value, the default included, gives 24 hours.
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
                // CANCEL_AND_REENQUEUE replaces any existing schedule under this name, so calling
                // this again after the preference changes applies the new interval. The name must
                // match the one in stopPeriodicSync.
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

        /**
         * Cancels only the WorkManager chain, not a foreground ServerSyncTask. The observer is
         * attached on the main thread, as observeForever requires. It calls onSyncCancelled once,
         * either when the name has no work left or when every item is finished, and then detaches.
         */
        @JvmStatic
        fun cancelCurrentSync(onSyncCancelled: () -> Unit) {
            val context = AgrohistoryApp.getContext()
            WorkManager.getInstance(context).cancelUniqueWork("background_sync")
            Handler(Looper.getMainLooper()).post {
                val liveData = currentSyncTaskLiveData
                liveData.observeForever(object : Observer<List<WorkInfo>> {
                    override fun onChanged(value: List<WorkInfo>) {
                        if (value.isEmpty() || value.all { it.state.isFinished }) {
                            liveData.removeObserver(this)
                            onSyncCancelled.invoke()
                        }
                    }
                })
            }
        }

        /**
         * A separate geotiff path: the ServerSync made here is not stored in ssCurrent and no
         * login attempt is made. When logged out it returns RunStatus(0, 0) without contacting the
         * server.
         */
        @JvmStatic
        suspend fun runSyncGeotiff(
            callback: SyncCallbackExt,
            requestParams: SyncGeotiff.GeotiffFilter
        ): RunStatus {
            val ss = ServerSync(callback)
            if (isLoggedIn()) {
                return ss.startSyncGeotiff(requestParams)
            }
            return RunStatus(0, 0)
        }

        /**
         * Not stored in ssCurrent. Its parts list is filled with the defaults by the constructor.
         */
        @JvmStatic
        fun createForFutureExecution(): ServerSync {
            return ServerSync(null)
        }

        /**
         * Shorthand with no extra POST parameter and all three kinds of change enabled.
         */
        suspend fun <T : SyncableObject> sendSyncableObjects(
            serializationStrategy: SerializationStrategy<in T>,
            request: String,
            terminateOnError: Boolean,
            editingHttpMethod: SyncableObject.HttpMethod,
            editParam: Int,
            deleteParam: Int,
            vararg objects: T?
        ): Boolean {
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

        /**
         * Shorthand with no extra POST parameter and a choice of which kinds of change to send.
         */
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

        /**
         * Sends each non-null object in order. Objects are skipped when their kind is disabled or
         * when they are on hold. Deleted objects are removed locally or sent as DELETE; the rest
         * go as POST or the editing method according to their status bits. Only an empty body,
         * "true" or the quoted id clears the status. Any other body sets the error bit and puts
         * the object on hold. Returns false only when an exception other than HttpException
         * occurred, so bodies the server rejects still leave the result true.
         */
        suspend fun <T : SyncableObject> sendSyncableObjects(serializationStrategy: SerializationStrategy<in T>,
                                                             request: String,
                                                             terminateOnError: Boolean,
                                                             editingHttpMethod: HttpMethod,
                                                             editParam: Int,
                                                             deleteParam: Int,
                                                             additionalPostParam: ((T) -> String)?,
                                                             sendNew: Boolean,
                                                             sendEdited: Boolean,
                                                             sendDeleted: Boolean,
                                                             vararg objects: T?): Boolean
        {
            // Becomes false only in the catch, for exceptions that are not HttpException.
            var res = true
            var errorText = ""

            // Makes "fields/" and "fields" build the same URLs; with the id in the path, object 42
            // goes to "fields/42".
            val httpSubjectClean = request.trimEnd('/')

            // Null entries in the vararg are ignored.
            for (obj in objects.filterNotNull()) {
                // The three checks are independent. An object that is both new and deleted is
                // skipped when either sendNew or sendDeleted is false.
                if (obj.isNew() && !sendNew) {
                    Log.w(TAG, "${obj.javaClass.simpleName}: Adding disabled")
                    continue
                }
                if (obj.isEdited() && !sendEdited) {
                    Log.w(TAG, "${obj.javaClass.simpleName}: Editing disabled")
                    continue
                }
                if (obj.isObjectDeleted() && !sendDeleted) {
                    Log.w(TAG, "${obj.javaClass.simpleName}: Deleting disabled")
                    continue
                }
                // Objects put on hold after a rejected send are skipped even when their kind of
                // change is enabled.
                if (obj.isOnHold()) {
                    continue
                }

                val className = obj::class.simpleName
                try {
                    if (obj.isObjectDeleted()) {
                        val result = if (obj.isNew()) { //created and deleted on device: nothing to send
                            "true"
                        } else {
                            // For id 42 this gives "/42" or "?id=42"; any other deleteParam sends
                            // DELETE to the bare collection path.
                            val urlParam = when (deleteParam) {
                                SyncableObject.REQUEST_ID_IN_PATH -> "/${obj.getObjectId()}" //id in path
                                SyncableObject.REQUEST_ID_IN_QUERY -> "?id=${obj.getObjectId()}" //id as query parameter
                                else -> ""
                            }
                            // string() reads the whole response body as text.
                            webApi.deleteSyncableObject("$httpSubjectClean$urlParam").string()
                        }
                        // The local row is deleted only after an empty or "true" reply. On any
                        // other reply the object stays in the database with its status unchanged
                        // and is not put on hold.
                        if (result.isEmpty() || result == "true") {
                            obj.deleteFromDb()
                            Log.i(TAG, "deleted $className (${obj.getObjectId()}): result = $result")
                        } else {
                            Log.w(TAG, "deleting $className: server returned error \"$result\"")
                            if (terminateOnError)
                                break
                        }
                    } else { //ADDING or EDITING
                        // bit 2: edited, bit 1: new; anything else has nothing to send
                        val httpMethod = when {
                            (obj.syncStatus and SyncableObject.SYNC_STATUS_EDITED) != 0 -> editingHttpMethod
                            (obj.syncStatus and SyncableObject.SYNC_STATUS_NEW) != 0 -> HttpMethod.POST
                            else -> continue
                        }

                        // encodeDefaults makes properties that equal their defaults appear in the
                        // body too; a new Json instance is built for each object.
                        val jsonFormat: JsonBuilder.() -> Unit = { encodeDefaults = true }
                        val body =
                            Json(builderAction = jsonFormat).encodeToString(serializationStrategy, obj)
                        Log.i(TAG, "sending $className: ${httpMethod.name} body: $body")

                        val urlParam = when (editParam) {
                            SyncableObject.REQUEST_ID_IN_PATH -> "/${obj.getObjectId()}" //id in path
                            SyncableObject.REQUEST_ID_IN_QUERY -> "?id=${obj.getObjectId()}" //id as query parameter
                            else -> ""
                        }
                        // Used only by the POST branch, where it follows the slash. With no
                        // function the POST goes to "fields/"; the id-based urlParam is used only
                        // for PUT and PATCH.
                        val params = additionalPostParam?.invoke(obj) ?: ""

                        val reqBody =
                            body.toRequestBody("application/json".toMediaTypeOrNull())

                        val returnBody =
                            when (httpMethod) {
                                HttpMethod.POST -> webApi.postSyncableObject("$httpSubjectClean/$params", reqBody)
                                HttpMethod.PUT -> webApi.putSyncableObject(
                                    "$httpSubjectClean$urlParam",
                                    reqBody
                                )
                                HttpMethod.PATCH -> webApi.patchSyncableObject(
                                    "$httpSubjectClean$urlParam",
                                    reqBody
                                )
                            }

                        val returnResult = returnBody.string()
                        Log.i(TAG, "sent: $className, result=$returnResult")
                        // Accepted replies: an empty body, "true", or the object's id in JSON
                        // quotes, so id 42 is accepted as "42" with its quotes.
                        if (returnResult.isEmpty() ||
                            returnResult == "true" ||
                            returnResult == "\"${obj.getObjectId()}\""
                        ) {
                            // Status 0 clears every flag and the stored error text, so the object
                            // will not be sent again.
                            obj.setSyncStatus(0, null)
                        } else {
                            // 0x100 marks a sync error
                            obj.setSyncStatus(obj.syncStatus or 0x100, returnResult)
                            obj.setOnHold()
                            Log.w(TAG, "sent $className: server returned error \"$returnResult\"")
                            if (terminateOnError)
                                break
                        }
                    }
                } catch (ex: Exception) {
                    // a new object that failed to be sent is retried with the editing method
                    if ((obj.syncStatus and SyncableObject.SYNC_STATUS_NEW) != 0 && sendEdited) {
                        val jsonFormat: JsonBuilder.() -> Unit = { encodeDefaults = true }
                        val body =
                            Json(builderAction = jsonFormat).encodeToString(serializationStrategy, obj)
                        val urlParam = when (editParam) {
                            1 -> "/${obj.getObjectId()}"
                            2 -> "?id=${obj.getObjectId()}"
                            else -> ""
                        }
                        // The retry's own exception becomes its result text. That text is never
                        // treated as success, so the original exception then goes through the
                        // normal error handling below.
                        val retryResult = try {
                            val reqBody = body.toRequestBody("application/json".toMediaTypeOrNull())
                            when (editingHttpMethod) {
                                HttpMethod.PUT -> webApi.putSyncableObject("$httpSubjectClean$urlParam", reqBody)
                                else -> webApi.patchSyncableObject("$httpSubjectClean$urlParam", reqBody)
                            }.string()
                        } catch (retryEx: Exception) {
                            retryEx.message ?: retryEx.toString()
                        }
                        Log.i(TAG, "PUT $className: result=$retryResult")
                        // Only an empty reply or "true" counts as success here, not the quoted id
                        // accepted in the main path; on success the status is cleared and the
                        // error handling is skipped.
                        if (retryResult.isNullOrEmpty() || retryResult == "true") {
                            obj.setSyncStatus(0, null)
                            continue
                        }
                    }
                    // These three kinds are left out of the stack trace only; they still set the
                    // error bit below.
                    if (ex !is UnknownHostException && ex !is StreamResetException && ex !is CancellationException)
                        //do not print if connection failed, stream was reset or job was cancelled
                        ex.printStackTrace()
                    errorText += ex.localizedMessage
                    // Unlike a body rejection, a failed exchange sets the error bit without
                    // putting the object on hold, so the next call sends it again.
                    obj.setSyncStatus(obj.syncStatus or 0x100, ex.localizedMessage)
                    // An HttpException means the server answered with an error status. Connection,
                    // cancellation and serialization failures make the whole call report false.
                    if (ex !is HttpException)
                        res = false
                    // With terminateOnError the remaining objects are not attempted.
                    if (terminateOnError)
                        break
                }
            }
            return res
        }

        /**
         * For each entity with a remote photo, it first records the file info in the database and
         * then downloads the image only when no local file exists. A failure on one entity is
         * swallowed and the loop goes on to the next.
         */
        suspend fun <T : EntityWithSimpleImage> loadSimpleImages(
            entities: List<T>,
            destSubfolder: String,
            callback: U.OnDownloadProgress
        ) {
            for (c in entities) {
                c.remotePhoto?.let {
                    // Written before the existence check and before downloading, so the record is
                    // inserted even when the file is already present or the download fails.
                    AppDb.getInstance().DAO().insertFileInfo(it.toFileInfo(destSubfolder))
                }
                try {
                    if (!c.localImageFileExists) {
                        c.remotePhoto?.loadData(callback, destSubfolder)
                    }
                } catch (ex: Exception) {
                    // сетевые ошибки в фирбейс не отправляем
                    if (ex is UnknownHostException || ex is StreamResetException || ex is CancellationException) {
                    } else {
                        // Only errors other than connection, stream-reset and cancellation
                        // failures reach Crashlytics and the stack trace.
                        FirebaseCrashlytics.getInstance().recordException(ex)
                        ex.printStackTrace()
                    }
                }
            }
        }

        fun getCookieJar(): SessionCookieJar {
            return cookieJar
        }

        /**
         * Does not reconfigure an already built HTTP client, which keeps the jar it was given in
         * initRetrofit.
         */
        fun setCookieJar(jar: SessionCookieJar) {
            cookieJar = jar
        }

        /**
         * The lateinit property already produces a getter of this JVM name, so the function needs
         * a different JVM name to compile.
         */
        @JvmName("webApiInstance")
        fun getWebApi() = webApi
        /**
         * Path suffix of the login request for the current auth mode. SessionCookieJar stores
         * cookies only from responses whose path ends with it and sends no cookies to that path.
         */
        internal fun getCookieRequest() = if (AgrohistoryApp.isDomainAuth()) "currentUser" else "login"

        /**
         * True only once initRetrofit has assigned both, which callers can use to avoid reading
         * uninitialized properties.
         */
        fun retrofitIsReady() = ::retrofit.isInitialized && ::webApi.isInitialized

        @ExperimentalSerializationApi
        fun initRetrofit(serverBaseUrl: String) {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            val client = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(Interceptor { chain -> RetrofitClientInterceptor.intercept(chain) })
                .cookieJar(getCookieJar())
                .readTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .build()
            client.dispatcher.maxRequests = 40
            client.dispatcher.maxRequestsPerHost = 40

            // Trailing slashes are dropped before "/api/" is appended, so "x/" and "x//" both
            // become "x/api/"; Retrofit needs a base URL that ends with a slash.
            retrofit = Retrofit.Builder()
                .baseUrl(serverBaseUrl.dropLastWhile{it == '/'} + "/api/")
                .client(client)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
                .build()

            webApi = retrofit.create(WebApi::class.java)
        }

        /**
         * Drops the session cookies and the cached image header in every mode. In domain-auth mode
         * it also removes the stored user, the authentication cache and the WebView's stored
         * preferences and cookies. webApi and the HTTP client stay as they are.
         */
        fun logout() {
            getCookieJar().logout()
            glideHeaders = null
            if (AgrohistoryApp.isDomainAuth()) {
                AgrohistoryApp.prefs.edit().remove("user").apply()
                AgrohistoryApp.authContext?.cache?.removeAll()

                // удаляем данные adal
                AgrohistoryApp.context.getSharedPreferences("com.microsoft.aad.adal.cache", MODE_PRIVATE).edit().clear().apply()

                // удаляем данные chromium, включая cookie
                AgrohistoryApp.context.getSharedPreferences("WebViewChromiumPrefs", MODE_PRIVATE).edit().clear().apply()
                // removeAllCookies and removeSessionCookies run without callbacks, and flush
                // writes the cleared store to disk.
                val cookieManager = CookieManager.getInstance()
                cookieManager.removeAllCookies(null)
                cookieManager.removeSessionCookies(null)
                cookieManager.flush()
            }
        }

        /**
         * Login state is read purely from the cookie jar and its auth cookie expiry; no request is
         * made.
         */
        fun isLoggedIn() = getCookieJar().isLoggedIn()

        /**
         * The builder is cached on the first call. One built while logged out has no Cookie header
         * and is reused until logout sets the cache to null.
         */
        fun getSessionHeaders(): LazyHeaders.Builder {
            if (glideHeaders == null) {
                glideHeaders = LazyHeaders.Builder()
                val cookieArray = if (isLoggedIn()) {
                    // Joins the stored cookies as "a=1; b=2", the format of a Cookie header.
                    getCookieJar().cookies?.
                        joinToString("; ") { c -> "${c.cookie.name}=${c.cookie.value}" } ?:
                        ""
                } else {
                    ""
                }
                if (cookieArray.isNotEmpty())
                    glideHeaders?.addHeader("Cookie", cookieArray)
            }
            // Safe to unwrap because the branch above assigns it whenever it was null.
            return glideHeaders!!
        }

        // возвращает ответ сервера (null при неудаче) и текст последнего исключения
        suspend fun sendImage(imageFile: File, imageId: String): Pair<String?, String> {
            var execExceptionText: String? = null

            Log.i(TAG, "sendImage(): sending image $imageId")
            // count reaches 1, 2 and 3 for the attempts and the loop ends when it becomes 4.
            var count = 0
            while (true) {  // не более трёх попыток
                count++
                if (count > 3) break
                try {
                    val imageBody =
                        imageFile.asRequestBody(
                            "application/octet-stream".toMediaTypeOrNull()
                        )

                    val result = webApi.sendImageOld(imageId, imageBody).string()

                    Log.i(TAG, "sendImage() result: $result")
                    // сервер отвечает числом принятых байтов
                    val num = result
                        .replace("\"", "")
                        .split(" ")[0]
                        .toLongOrDefault(-1)
                    if (num == -1L) {
                        throw IOException("Server responded '$result' while sending an image")
                    }
                    else if (num != imageFile.length()) {
                        throw IOException("Image wasn't completely sent: server reported $num of ${imageFile.length()} bytes")
                    } else {
                        return Pair(result, "")
                    }
                } catch (ex: Exception) {
                    // Every failed attempt is recorded in Crashlytics, connection errors included,
                    // unlike sendToStorage.
                    ex.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(ex)
                    Log.e("Upload file Exception", "Exception : ${ex.message}", ex)
                    execExceptionText = ex.message ?: "No error message"
                    continue
                }
            }

            return Pair(null, execExceptionText ?: "")
        }

        /**
         * The target is built from the user's storageServiceBaseUrl setting: base "s/" gives
         * "s/v1/Storage/{clientId}/{ownerId}". Any successful reply is returned as is, and a 409
         * counts as done. Other failures are retried up to three times, and the last message is
         * returned with a null result.
         */
        suspend fun sendToStorage(file: File, clientId: String, ownerId: String, fileName: String): Pair<String?, String> {
            var execExceptionText: String? = null

            Log.i(TAG, "sendToStorage(): sending file $fileName")
            val storageBase = AgrohistoryApp.currentUser.getSettingsItem("storageServiceBaseUrl", "")

            val storageUrl = storageBase
                .dropLastWhile{ it == '/' } +
                "/v1/Storage/${clientId}/${ownerId}"

            var count = 0
            while (true) {  // не более трёх попыток
                count++
                if (count > 3) break
                try {
                    val fileBody =
                        file.asRequestBody(
                            "application/x-object".toMediaTypeOrNull()
                        )

                    // The file goes as a multipart form part carrying fileName and the generic
                    // object media type.
                    val filePart = MultipartBody.Part.createFormData("", fileName, fileBody)

                    val result = webApi.sendToStorage(storageUrl, filePart).string()

                    Log.i(TAG, "sendToStorage() result: $result")
                    return Pair(result, "")
                } catch (ex: Exception) {
                    // A conflict returns the exception message as the result with an empty error
                    // text, so callers see it as success.
                    if (ex is HttpException && ex.code == 409) {
                        Log.w(TAG, "Seems like the file already uploaded. Result: ${ex.message}")
                        return Pair(ex.message, "")
                    }
                    // Connection, stream-reset and cancellation failures are only logged, not sent
                    // to Crashlytics.
                    if (ex is UnknownHostException || ex is StreamResetException || ex is CancellationException) {
                    } else {
                        ex.printStackTrace()
                        FirebaseCrashlytics.getInstance().recordException(ex)
                    }
                    Log.e("Upload file Exception", "Exception : ${ex.message}", ex)
                    execExceptionText = ex.message ?: "No error message"
                    continue
                }
            }

            return Pair(null, execExceptionText ?: "")
        }

        /**
         * Returns the number of bytes written, or 0 when there is no remote path or the download
         * was cancelled. A relative remotePath is rewritten on the FileInfo itself to an absolute
         * one: server "srv/" and path "/files/a.jpg" become "srv/files/a.jpg".
         */
        suspend fun downloadFromStorage(fileInfo: FileInfo, callback: U.OnDownloadProgress?): Long {
            // A mutable holder, so the block running on the IO dispatcher can report the byte
            // count back.
            val size = Ref.LongRef()

            val remotePath = fileInfo.remotePath
            remotePath ?: return 0

            // A relative path is resolved against the server address
            if (!remotePath.contains("://")) {
                val urlPath = AgrohistoryApp.serverAddr.trimEnd('/')

                val prefixPath = fileInfo.remotePath?.trimStart('/')

                fileInfo.remotePath = "$urlPath/$prefixPath"
            }

            val localFile = File(fileInfo.localPath)

            val parentDir = localFile.parentFile
            // Creates the missing folders of the local path before the file is opened for writing.
            if (parentDir?.exists() == false) parentDir.mkdirs()

            // The blocking stream copy runs on the IO dispatcher, and this call suspends until it
            // finishes.
            withContext(Dispatchers.IO) {
                downloadToFile(fileInfo, localFile, callback, size)
            }

            // Delete downloaded partial file if cancelled
            if (callback?.isCancelled == true) {
                // The file has been partly written by then, so it is removed and the size is
                // reported as 0.
                localFile.delete()
                return 0L
            }

            return size.element
        }

        // Скачивание файла по fileInfo.remotePath с отчётом о прогрессе; размер пишется в size
        private suspend fun downloadToFile(fileInfo: FileInfo, file: File, callback: U.OnDownloadProgress?, size: Ref.LongRef) {
            // Relies on downloadFromStorage having returned early for a null path. contentLength
            // is -1 when the server sends no length, and that value is passed on as is.
            val body = webApi.getCustom(fileInfo.remotePath!!)
            callback?.totalBytes = body.contentLength()
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val chunk = ByteArray(4 * 1024)
                    // Cancellation is checked before each 4 KiB read, so a cancel stops the copy
                    // after at most one more chunk.
                    while (callback?.isCancelled != true) {
                        val len = input.read(chunk)
                        // read returns -1 at the end of the stream; 0 is treated the same way.
                        if (len <= 0) break
                        output.write(chunk, 0, len)
                        size.element += len
                        callback?.progress(len.toLong())
                    }
                }
            }
        }

        /**
         * A one-shot check posted to the main thread, as observeForever requires. onDone receives
         * true when any item of the unique background chain is not yet finished.
         */
        fun checkIfBackgroundSyncRunning(onDone: (Boolean) -> Unit) {
            Handler(Looper.getMainLooper()).post {
                val obs =
                    currentSyncTaskLiveData
                obs.observeForever(syncObserver(obs, onDone))
            }
        }

        // Наблюдатель одного ответа: сообщает, идёт ли фоновая синхронизация, и отписывается
        private fun syncObserver(liveData: LiveData<List<WorkInfo>>, onDone: (Boolean) -> Unit): Observer<List<WorkInfo>> =
            object : Observer<List<WorkInfo>> {
                // The first value delivered decides the answer, and the observer detaches before
                // reporting it.
                override fun onChanged(value: List<WorkInfo>) {
                    liveData.removeObserver(this)
                    onDone(value.any { !it.state.isFinished })
                }
            }

        /**
         * Shape of the server's JSON error body, whose text is in the "Message" field.
         */
        @Serializable private data class ServerErrorMessage(@SerialName("Message") val message: String)

        // Ответ сервера не 2xx превращается в HttpException с текстом ошибки сервера
        object RetrofitClientInterceptor {
            /**
             * Calls whose Retrofit method returns a Call or a retrofit2.Response get every
             * response unchanged. For other calls, a non-2xx response becomes an HttpException.
             * Example: a 404 with body {"Message":"Not found"} throws with "Not found"; a body
             * that is not such JSON is used raw; an empty body gives "HTTP 404" plus the reason
             * phrase.
             */
            fun intercept(chain: Interceptor.Chain): Response {
                val response = chain.proceed(chain.request())
                // Calls declared to return retrofit2.Response (or a Call) leave the status to the caller
                val method = chain.request().tag(Invocation::class.java)?.method()
                // The second test covers suspend functions, whose declared return type shows up
                // under reflection in the type of their last parameter.
                val statusToCaller = method != null && (method.genericReturnType.toString().startsWith("retrofit2.Call<")
                        || method.genericParameterTypes.lastOrNull()?.toString()?.contains("retrofit2.Response<") == true)
                if (response.isSuccessful || statusToCaller) return response
                // The body is read as text before the response is closed, because it cannot be
                // read after closing.
                val body = response.body?.string() ?: ""
                response.close()
                val message = try { json.decodeFromString(ServerErrorMessage.serializer(), body).message } catch (e: Exception) { body }
                throw HttpException(response.code, message.ifEmpty { "HTTP ${response.code} ${response.message}" })
            }
        }

        /**
         * Keeps the session cookies from login responses and sends them with every other request.
         * It is java Serializable so the jar can be saved and restored through setCookieJar.
         */
        class SessionCookieJar: CookieJar, java.io.Serializable {
            var cookies: List<SerializableCookie>? = null
                private set
            private var authExpiration = 0L

            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                // Only responses to the login path replace the stored cookies; cookies set by any
                // other response are dropped.
                if (url.encodedPath.endsWith(getCookieRequest(), ignoreCase = true)) {
                    // The first configured locale's language, or "en" when the list is empty, is
                    // added as an extra "lang" cookie on the domain of the first received cookie.
                    val lang =
                        AgrohistoryApp.context.resources.configuration.locales
                            .let { if (it.isEmpty) "en" else it[0].language }
                    this.cookies =
                        cookies
                            .map { SerializableCookie(it) }
                            .plus(SerializableCookie(Cookie.Builder().domain(cookies[0].domain).name("lang").value(lang).build()))
                    // The expiry comes from the cookie named __AUTH_COOKIE; without it
                    // authExpiration becomes 0 and isLoggedIn stays false even though cookies were
                    // stored.
                    val authCookie = cookies.firstOrNull() { it.name == "__AUTH_COOKIE" }
                    authExpiration = authCookie?.expiresAt?: 0
                }
            }

            /**
             * The login path gets no cookies at all. Every other request gets all stored cookies,
             * without an expiry check.
             */
            override fun loadForRequest(url: HttpUrl): List<Cookie> {
                return if (!url.encodedPath.endsWith(getCookieRequest(), ignoreCase = true))
                    cookies?.map { it.cookie }?: emptyList()
                else
                    emptyList()
            }

            /**
             * Builds the same cookies as a single header value, "a=1; b=2", for the given URL.
             */
            fun cookieHeaderForRequest(url: HttpUrl): String {
                val sb = StringBuilder()
                loadForRequest(url).forEachIndexed { index, cookie ->
                    if (index > 0) sb.append("; ")
                    sb.append(cookie.name)
                    sb.append('=')
                    sb.append(cookie.value)
                }
                return sb.toString()
            }

            /**
             * Both conditions must hold. Cookies whose auth expiry has passed still exist, but the
             * user counts as logged out.
             */
            fun isLoggedIn() = !cookies.isNullOrEmpty() && System.currentTimeMillis() < authExpiration

            /**
             * Only the cookie list is cleared. authExpiration is left as it is, but the empty list
             * already makes isLoggedIn false.
             */
            fun logout() {
                cookies = null
            }
        }
    }

    // Сущности и сущности, от которых они зависят
    private val entitiesTree: MutableList<Pair<EntityId, List<EntityId>>> = ArrayList<Pair<EntityId, List<EntityId>>>()
    /**
     * The caller's list itself, not a copy, so the default parts added below also appear in the
     * list the caller passed.
     */
    private var partsToSync: ArrayList<SyncPart> = sps
    /**
     * Never null: without a callback from the caller it holds a stub whose cancellation state
     * comes from U.CancellableDownloadProgress.
     */
    val syncCallback: SyncCallback

    init {
        // Without a callback (background runs) the parts get an empty progress callback to report to
        syncCallback = callback ?: object : SyncCallback, U.OnDownloadProgress by U.CancellableDownloadProgress() {
            override fun syncStageChanged(stageIndex: Int) {}
        }
        // Entities used in both modes. Only ENTITY_MACHINES waits for another entry,
        // ENTITY_MACHINE_TYPES; the lists must be mutable because startBackground removes from
        // them.
        entitiesTree.addAll(
            mutableListOf<Pair<EntityId, List<EntityId>>>(
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_APP_SETTINGS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_LAYERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_USERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_SYSTEM_USERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CLUSTERS_AND_REGIONS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_STYLES, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_MACHINE_TYPES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_MACHINES, mutableListOf<EntityId>(
                        EntityId.ENTITY_MACHINE_TYPES
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_TOOLS, ArrayList<EntityId>()),
            )
        )
        // The gardening flag decides which second set is added, so the tree, and therefore the
        // background waves, differs per mode; gardening varieties rely on ENTITY_STYLES from the
        // common set.
        if (!AgrohistoryApp.isGardening) entitiesTree.addAll(
            mutableListOf<Pair<EntityId, List<EntityId>>>(
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CULTURES, mutableListOf<EntityId>(
                        EntityId.ENTITY_STYLES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_SEEDS, mutableListOf<EntityId>(
                        EntityId.ENTITY_CULTURES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FERTILIZERS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_SOIL_PROTECTIONS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_DIRECTORIES, mutableListOf<EntityId>(
                        EntityId.ENTITY_SEEDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_AGROPER_TYPES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GEOTIFF_SUBTYPES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CROPFIELDS, mutableListOf<EntityId>(
                        EntityId.ENTITY_SEEDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_CADASTERS, ArrayList<EntityId>()),
                // FitAN
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITAN_PARAMS, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_SAMPLINGS, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_DISEASE_FULL, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_VERMIN_FULL, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_WEED_FULL, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_AGROPERS, mutableListOf<EntityId>(
                        EntityId.ENTITY_AGROPER_TYPES,
                        EntityId.ENTITY_SAMPLINGS,
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_RECOMMENDATIONS,
                        EntityId.ENTITY_MACHINES,
                        EntityId.ENTITY_TOOLS,
                        EntityId.ENTITY_SEEDS,
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_QE, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_AGROPERS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITAN_TEMPLATES, mutableListOf<EntityId>(
                        EntityId.ENTITY_FITAN_PARAMS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITAN_TASKS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_FITAN_TEMPLATES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FITANS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_FITAN_TASKS,
                        EntityId.ENTITY_FITAN_TEMPLATES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_COMMENTS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CONTROL_ACTS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_FITAN_TEMPLATES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_RECOMMENDATIONS, mutableListOf(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_CROPFIELDS, EntityId.ENTITY_AGROPER_TYPES, EntityId.ENTITY_FITANS
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_STOCKS, ArrayList<EntityId>()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CONSIGNMENTS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS, EntityId.ENTITY_SYSTEM_USERS, EntityId.ENTITY_STOCKS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_WRITEOFFS, mutableListOf<EntityId>(
                        EntityId.ENTITY_USERS,
                        EntityId.ENTITY_SYSTEM_USERS,
                        EntityId.ENTITY_CROPFIELDS,
                        EntityId.ENTITY_SEEDS,
                        EntityId.ENTITY_FERTILIZERS,
                        EntityId.ENTITY_SOIL_PROTECTIONS,
                        EntityId.ENTITY_AGROPER_TYPES,
                        EntityId.ENTITY_CONSIGNMENTS,
                        EntityId.ENTITY_MACHINES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CROP_ROTATION, mutableListOf<EntityId>(
                        EntityId.ENTITY_CULTURES, EntityId.ENTITY_CROPFIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_NDVI, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_METEO_HISTORY, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_CROP_PILES, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS, EntityId.ENTITY_DIRECTORIES
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_FIELD_NOTES, ArrayList<EntityId>()
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_TECHMAP, mutableListOf<EntityId>(
                        EntityId.ENTITY_CROPFIELDS
                    )
                ),
            )
        ) else entitiesTree.addAll(
            mutableListOf<Pair<EntityId, List<EntityId>>>(
                // садоводство
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_DIRECTORIES, mutableListOf()),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_SEASONS, mutableListOf()),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_CROPS, mutableListOf()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_VARIETIES, mutableListOf(
                        EntityId.ENTITY_STYLES,
                        EntityId.ENTITY_GARDENING_CROPS,
                    )
                ),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_DISEASES, mutableListOf()),
                Pair<EntityId, List<EntityId>>(EntityId.ENTITY_GARDENING_FIELDS, mutableListOf()),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_SECTIONS, mutableListOf(
                        EntityId.ENTITY_GARDENING_FIELDS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_ROWS, mutableListOf(
                        EntityId.ENTITY_GARDENING_SECTIONS
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_TREES, mutableListOf(
                        EntityId.ENTITY_GARDENING_ROWS,
                        EntityId.ENTITY_GARDENING_CROPS,
                        EntityId.ENTITY_GARDENING_VARIETIES,
                    )
                ),
                Pair<EntityId, List<EntityId>>(
                    EntityId.ENTITY_GARDENING_FITANS, mutableListOf(
                        EntityId.ENTITY_GARDENING_FIELDS,
                        EntityId.ENTITY_GARDENING_SECTIONS,
                        EntityId.ENTITY_GARDENING_ROWS,
                        EntityId.ENTITY_GARDENING_CROPS,
                        EntityId.ENTITY_GARDENING_VARIETIES,
                    )
                )
            )
        )
        // По умолчанию синхронизируются все части
        if (partsToSync.isEmpty()) {
            // List order is run order for start. The dependency tree plays no part in a foreground
            // run, so parts that need others must come after them here.
            partsToSync.addAll(
                listOf(
                    SyncAppSettings(),
                    SyncLayers(),
                    SyncUsers(),
                    SyncSystemUsers(),
                    SyncClustersAndRegions() // кластеры и районы с сервера
                )
            )
            if (!AgrohistoryApp.isGardening) {
                partsToSync.addAll(
                    listOf(
                        SyncSeeds(),
                        SyncFertilizers(),
                        SyncSoilProtections(),
                        SyncDiseaseFull(),
                        SyncVerminFull(),
                        SyncWeedFull(),
                        SyncAgroperTypes(),
                        SyncGeotiffSubtypes()
                    )
                )
            }
            partsToSync.addAll(
                listOf(
                    SyncDirectories(),
                    SyncStyles()
                )
            )
            if (AgrohistoryApp.isGardening) {
                partsToSync.addAll(
                    listOf(
                        SyncGardeningSeasons(),
                        SyncGardeningCrops(),
                        SyncGardeningVarieties(),
                        SyncGardeningDiseases(),
                        SyncGardeningFields(),
                        SyncGardeningSections(),
                        SyncGardeningRows(),
                        SyncGardeningTrees(),
                        SyncGardeningFitans(),
                    )
                )
            } else {
                partsToSync.addAll(
                    listOf(
                        SyncCultures(),
                        SyncCropfields(),
                        SyncCadasters()
                    )
                )
            }
            partsToSync.addAll(
                listOf(
                    SyncMachineTypes(),
                    SyncMachines(),
                    SyncAgroInstr(),
                    SyncFitanParams()
                )
            )
            if (!AgrohistoryApp.isGardening) {
                partsToSync.addAll(
                    listOf(
                        SyncSampling(),
                        SyncAgroperations(),
                        SyncCropPiles(),
                        SyncQualityEvaluations(),
                        SyncFitanTemplates(),
                        SyncFitanTasks(),
                        SyncFitoanalizes(),
                        SyncComments(),
                        SyncFieldNotes(),
                        SyncControlActs(),
                        SyncRecommendations(),
                        SyncStocks(),
                        SyncConsignments(),
                        SyncWriteoffs(),
                        SyncCropRotation(),
                        SyncTechmap(),
                        SyncNdvi(),
                        SyncMeteoHistory()
                    )
                )
            }
        }
    }

    /**
     * Builds a WorkManager chain: an AuthorizationWorker first, then waves of EntitySyncWorkers
     * that run in parallel within a wave. Each wave holds the entities left with no dependencies.
     * Example: MACHINE_TYPES is in the first wave, which clears MACHINES' only dependency, so
     * MACHINES runs in the second. In gardening mode FIELDS, SECTIONS, ROWS and TREES land in
     * waves 1 to 4. REPLACE cancels any chain already running under the same name.
     */
    private fun startBackground(parentTaskInputData: Data?=null) {
        var wContinuation = WorkManager.getInstance(AgrohistoryApp.context)
            .beginUniqueWork(BACKGROUND_SYNC_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(AuthorizationWorker::class.java)
                    .setInputData(parentTaskInputData ?: AuthorizationWorker.inputData)
                    .addTag(AuthorizationWorker.TAG)
                    .build())

        // каждый шаг цепочки синхронизирует сущности, у которых не осталось зависимостей
        while (entitiesTree.isNotEmpty()) {
            // Entries whose dependency lists are already empty form the next wave.
            val independentEntities = entitiesTree.filter { it.second.isEmpty() }

            Log.i(TAG, "${independentEntities.size} entities")

            val independentEntitiesList = independentEntities.map { it.first }

            // удаляем заисимости от них у оставшихся сущностей:
            for (pair in entitiesTree) {
                // Clearing this wave's entities from every remaining list is what lets later
                // entries qualify; the cast relies on every list having been built as a mutable
                // list.
                for (enility in independentEntitiesList)
                    (pair.second as MutableList<EntityId>).remove(enility)
            }

            // удаляем независимые сущности
            entitiesTree.removeAll(independentEntities)

            // then makes each worker of this wave wait for all of the previous wave; under
            // WorkManager rules a failed or cancelled prerequisite also ends its dependents.
            wContinuation = wContinuation.then(
                independentEntities.map {
                    OneTimeWorkRequest.Builder(EntitySyncWorker::class.java)
                    .setInputData(EntitySyncWorker.inputData(it.first, true, parentTaskInputData))
                    .addTag((entitiesMap[it.first] as ABase?)?.Name ?: "?")
                        .setBackoffCriteria(
                            BackoffPolicy.EXPONENTIAL,
                            10000, TimeUnit.MILLISECONDS)
                    .build()
            })
        }

        // Nothing is scheduled until this call; the continuation above only describes the chain.
        wContinuation.enqueue()

        // observeForever must be called on the main thread, hence the post. The observer detaches
        // itself once every work item of this chain has finished, then reports the result unless
        // the chain was cancelled.
        Handler(Looper.getMainLooper()).post {
            val liveData = wContinuation.workInfosLiveData
            liveData.observeForever(object : Observer<List<WorkInfo>> {
                override fun onChanged(value: List<WorkInfo>) {
                    // The first emission can come before the chain is stored (an empty list): not finished yet.
                    if (value.isNotEmpty() && value.all { it.state.isFinished }) {
                        liveData.removeObserver(this)
                        // A cancellation anywhere in the chain, whether from cancelCurrentSync or
                        // from a newer chain replacing this one, leaves the preferences,
                        // lastSyncTimeLiveData and the listener untouched.
                        if (value.any { it.state == WorkInfo.State.CANCELLED }) return
                        // Error texts left by the workers in their output data, one per line;
                        // items without one are skipped.
                        val errorText = value.mapNotNull { it.outputData.getString(EntitySyncWorker.KEY_ERROR_TEXT) }.joinToString("\n")
                        // Any failed item marks the whole run unsuccessful.
                        val success = value.none { it.state == WorkInfo.State.FAILED }
                        // Время последней удачной автоматической синхронизации или текст ошибки
                        val editor = AgrohistoryApp.prefs.edit()
                        // Success stores the current time and removes the previous error text;
                        // failure stores the joined error text and keeps the last success time.
                        if (success) editor.putLong(AgrohistoryApp.Settings.LAST_SUCCESSFUL_SYNC_TIME, System.currentTimeMillis()).remove(AgrohistoryApp.Settings.LAST_SYNC_ERROR)
                        else editor.putString(AgrohistoryApp.Settings.LAST_SYNC_ERROR, errorText)
                        editor.apply()
                        // Set directly rather than posted, because this observer runs on the main
                        // thread.
                        lastSyncTimeLiveData.value = AgrohistoryApp.prefs.getLong(AgrohistoryApp.Settings.LAST_SUCCESSFUL_SYNC_TIME, -1)
                        // Receives the same success flag and joined error text that were written
                        // to preferences.
                        onBackgroundSyncFinished?.invoke(success, errorText)
                    }
                }
            })
        }

    }

    /**
     * Runs the parts one after another on the calling coroutine. Both byte counters are reset, and
     * the stage is reported before each part. An offline device ends the run with an exception,
     * and after each part a cancelled run stops the loop. InterruptedException, raised when the
     * task is stopped, ends the run quietly. Any other exception is recorded and rethrown to
     * ServerSyncTask.
     */
    private suspend fun start() {
        currentSyncPart = 0

        totalDataSize = 0

        try {
            for (part in partsToSync) {
                currentDataSize = 0

                // Tells the callback which part is about to run, before the part starts.
                progress()
                val startTime = System.currentTimeMillis()

                if (!AgrohistoryApp.hasConnection(AgrohistoryApp.context)) {
                    // The counter stays on the part that did not run.
                    throw Exception(AgrohistoryApp.getStringRes(R.string.no_internet_connection))
                }

                val runStatus = part.run(this)
                // After a cancellation the index is left on the part that just ran.
                if (syncIsCancelled()) break

                val syncTime = System.currentTimeMillis() - startTime

                // The counts of new operations are added to the main activity's counters only when
                // that activity exists.
                if( part is SyncAgroperations) {
                    AgrohistoryApp.mainActivity?.let {
                        it.sync_countNewTaskOperations += runStatus.newOperations
                        it.sync_countNewSubOperations += runStatus.newSubOperations
                    }
                }
                Log.i( TAG, String.format("${(part as ABase).Name} sync'ed in %.1f seconds.", syncTime / 1000f))
                // The index never goes past the last part: with 3 parts it moves 0, 1, 2 and stays
                // 2, so the final progress call reports the last stage.
                if (currentSyncPart < partsToSync.size - 1)
                    ++currentSyncPart
            }

            // One last stage report after the loop, also reached when the loop stopped early
            // because of a cancellation.
            progress()

        } catch (e: InterruptedException) {
            Log.i(TAG, "start: CANCEL")
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)

            throw e
        }
    }

    /**
     * Runs a single geotiff part with the caller's filter. An interruption gives RunStatus(0, 0),
     * and any other exception is recorded and rethrown.
     */
    private suspend fun startSyncGeotiff(requestParams: SyncGeotiff.GeotiffFilter): RunStatus {
        try {
            return SyncGeotiff().run(this, requestParams)
        } catch (e: InterruptedException) {
            Log.i(TAG, "startSyncGeotiff: CANCEL")
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)
            throw e
        }
        return RunStatus(0, 0)
    }

    /**
     * A run counts as cancelled when its callback says so or when the app no longer has a current
     * user set.
     */
    fun syncIsCancelled() = (syncCallback != null && syncCallback!!.isCancelled) || !AgrohistoryApp.currentUserIsSet()

    /**
     * Reports the shared stage index to this instance's callback.
     */
    private fun progress() {
        syncCallback?.syncStageChanged(currentSyncPart)
    }
}
