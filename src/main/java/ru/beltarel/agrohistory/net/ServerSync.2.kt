package ru.beltarel.agrohistory.net

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.work.BackoffPolicy
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.concurrent.TimeUnit
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

class ServerSync private constructor(syncCb: SyncCallback?, partsToSync: ArrayList<SyncPart> = ArrayList()) {
    val currentUser: CurrentUser?
        get() = AgrohistoryApp.currentUser

    private val partsCount: Int
        get() = partsToSync.size
    private var partsToSync = partsToSync

    interface SyncCallbackExt : SyncCallback {
        fun done(error: String?)
        fun setResult(result: Any?)
        fun cancel()
    }

    interface SyncPart {
        suspend fun run(ss: ServerSync): RunStatus
    }

    /**
     * Out-of-range indexes, including -1, give "..." instead of throwing. Every part must be an
     * ABase, or the cast fails.
     */
    fun getName(index: Int): String {
        return if (index > partsToSync.size - 1 || index < 0) "..." else (partsToSync[index] as ABase).Name
    }

    /**
     * Sizes are in bytes and divided as integers, so 1536 bytes shows as 1 KB.
     */
    val fullMessage: String
        get() = AgrohistoryApp.context.getString(
            R.string.sync_message,
            currentSyncPart + 1, partsCount, getName(currentSyncPart),
            currentDataSize / 1024,
            totalDataSize / 1024, // in kbytes
        )


    val syncCallback: SyncCallback? = syncCb

    interface SyncCallback : U.OnDownloadProgress {
        fun syncStageChanged(stageIndex: Int)
    }

    private val entitiesTree = EntityTree.tree

    private fun startBackground(parentTaskInputData: Data?=null) {
        // REPLACE cancels any chain already queued under this unique name, so only the newest sync
        // chain runs.
        var wContinuation = WorkManager.getInstance(AgrohistoryApp.context)
            .beginUniqueWork(BACKGROUND_SYNC_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.Builder(AuthorizationWorker::class.java)
                    .setInputData(parentTaskInputData ?: AuthorizationWorker.inputData)
                    .addTag(AuthorizationWorker.TAG)
                    .build())

        // каждый шаг цепочки синхронизирует сущности, у которых не осталось зависимостей
        while (entitiesTree.isNotEmpty()) {
            // Each pass takes the entities with no dependencies left. If a pass finds none while
            // the tree is not empty, nothing is removed and this loop never ends, so dependencies
            // must not form a cycle.
            val independentEntities = entitiesTree.filter { it.second.isEmpty() }

            Log.i(TAG, "${independentEntities.size} entities")

            val independentEntitiesList = independentEntities.map { it.first }

            // удаляем заисимости от них у оставшихся сущностей:
            for (pair in entitiesTree) {
                for (enility in independentEntitiesList)
                    pair.second.remove(enility)
            }

            // удаляем независимые сущности
            entitiesTree.removeAll(independentEntities)

            // All requests of one pass run in parallel as one step; the next pass starts only
            // after every request of this step finishes.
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

        wContinuation.enqueue()

        // observeForever must be called on the main thread, hence the post. The observer detaches
        // itself once the list is empty or the first work item has finished.
        Handler(Looper.getMainLooper()).post {
            val liveData = currentSyncTaskLiveData
            liveData.observeForever(object : Observer<List<WorkInfo>> {
                override fun onChanged(value: List<WorkInfo>) {
                    if (value.isEmpty() || value[0].state.isFinished) {
                        liveData.removeObserver(this)
                    }
                }
            })
        }

    }

    private suspend fun start() {
        currentSyncPart = 0

        totalDataSize = 0

        try {
            for (part in partsToSync) {
                currentDataSize = 0

                progress()
                val startTime = System.currentTimeMillis()

                if (!AgrohistoryApp.hasConnection(AgrohistoryApp.context)) {
                    // The counter is advanced before throwing.
                    currentSyncPart++
                    throw Exception(AgrohistoryApp.getStringRes(R.string.no_internet_connection))
                }

                val runStatus = part.run(this)
                if (syncIsCancelled()) break

                val syncTime = System.currentTimeMillis() - startTime

                // Only agro-operation parts add their new counts to the main activity's counters;
                // nothing is added when there is no main activity.
                if( part is SyncAgroperations) {
                    AgrohistoryApp.mainActivity?.let {
                        it.sync_countNewTaskOperations += runStatus.newOperations
                        it.sync_countNewSubOperations += runStatus.newSubOperations
                    }
                }
                Log.i( TAG, String.format("${(part as ABase).Name} sync'ed in %.1f seconds.", syncTime / 1000f))
                // The counter is capped at the last index so getName stays in range. With 3 parts
                // it ends at 2, and the final progress() reports stage 2, shown as "3 of 3".
                if (currentSyncPart < partsToSync.size - 1)
                    ++currentSyncPart
            }

            progress()

        } catch (e: InterruptedException) {
            Log.i(TAG, "start: CANCEL")
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)

            throw e
        }
    }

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
        // Reached only after an interruption; an empty status of zero new operations stands for
        // the cancelled run.
        return RunStatus(0, 0)
    }

    /**
     * Also true when no current user is set, so a logout stops the loop after the running part.
     */
    fun syncIsCancelled() = (syncCallback != null && syncCallback!!.isCancelled) || !AgrohistoryApp.currentUserIsSet()

    private fun progress() {
        syncCallback?.syncStageChanged(currentSyncPart)
    }

    companion object {
        private val entitiesMap: Map<EntityId, SyncPart> = mapOf(
            EntityId.EN_Field to SyncObject(EntityId.EN_Field),

            EntityId.EN_AgrFieldCulture to SyncObject(EntityId.EN_AgrFieldCulture),
            EntityId.EN_AgrFieldRoot to SyncObject(EntityId.EN_AgrFieldRoot),
            EntityId.EN_TaskList to SyncObject(EntityId.EN_TaskList),
            EntityId.EN_FertGoals to SyncObject(EntityId.EN_FertGoals),
            EntityId.EN_PPP_Targets to SyncObject(EntityId.EN_PPP_Targets),
            EntityId.EN_SowingGoal to SyncObject(EntityId.EN_SowingGoal),
            EntityId.EN_Tasks_Types to SyncObject(EntityId.EN_Tasks_Types),
            EntityId.EN_AgrRC to SyncObject(EntityId.EN_AgrRC),
            EntityId.EN_AgrOperationTypes to SyncObject(EntityId.EN_AgrOperationTypes),
            EntityId.EN_AgrOperationSubTypes to SyncObject(EntityId.EN_AgrOperationSubTypes),
            EntityId.EN_AgrOperationSubSubTypes to SyncObject(EntityId.EN_AgrOperationSubSubTypes),
            EntityId.EN_RC_Group to SyncObject(EntityId.EN_RC_Group),
            EntityId.EN_CommonPPPs to SyncObject(EntityId.EN_CommonPPPs),
            EntityId.EN_PPP_Natural to SyncObject(EntityId.EN_PPP_Natural),
            EntityId.EN_Methods to SyncObject(EntityId.EN_Methods),
            EntityId.EN_FMs to SyncObject(EntityId.EN_FMs),

            EntityId.EN_CultPlan to SyncObject(EntityId.EN_CultPlan),
            EntityId.EN_Agrozone to SyncObject(EntityId.EN_Agrozone),
            EntityId.EN_AgrTypeOperations to SyncObject(EntityId.EN_AgrTypeOperations),
            EntityId.EN_AgrOperationPPPs to SyncObject(EntityId.EN_AgrOperationPPPs),
            EntityId.EN_AgrOperationFMs to SyncObject(EntityId.EN_AgrOperationFMs),

            EntityId.RC_Group_fm_links to SyncObject(EntityId.RC_Group_fm_links),
            EntityId.EN_RC_Group_ppp_links to SyncObject(EntityId.EN_RC_Group_ppp_links),
            EntityId.EN_Goods to SyncObject(EntityId.EN_Goods),
        )

        internal val TAG = ServerSync::class.java.simpleName

        fun getSyncerObjByEntityId(entityId: EntityId): SyncPart? {
            return entitiesMap[entityId]
        }

        @SuppressLint("StaticFieldLeak")
        var ssCurrent: ServerSync? = null

        @JvmStatic
        val current: ServerSync?
        get() {
            return ssCurrent
        }

        val currentSyncTaskLiveData: LiveData<List<WorkInfo>>
            get() = WorkManager.getInstance(AgrohistoryApp.context).getWorkInfosForUniqueWorkLiveData(BACKGROUND_SYNC_WORK_NAME)

        val lastSyncTimeLiveData: LiveData<Long> = MutableLiveData<Long>()

        /**
         * This counter and the sizes below live in the companion object, so every ServerSync
         * instance shares them.
         */
        var currentSyncPart = 0

        //TODO: посмотреть потом, а зачем это? на UI используется ли?
        var currentDataSize: Long = 0
        var totalDataSize: Long = 0
    }
}
