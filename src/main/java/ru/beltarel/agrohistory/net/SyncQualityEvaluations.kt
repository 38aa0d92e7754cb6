/*
 * Mirrors quality criteria and type relations from the server into the local database, uploads
 * pending quality evaluations, then pages in changed evaluations. run works in a fixed order:
 * criteria, then relations, then upload, then download. Cancellation checks follow the server
 * fetches and end the run early. Downloaded evaluations are requested from a per-user modified-id
 * cursor that advances after each stored page, so each request starts after the newest page
 * already saved.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.QualityEvaluation
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.util.downloadAndSaveThumbnailsBatch

/**
 * Синхронизация оценки качества работ
 *
 * Note, that we remove records, deleted on server
 */
class SyncQualityEvaluations: ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes( R.string.sync_qe_name)
    }
    /**
     * Every exit returns RunStatus(0, 0), and the counts are only logged; nothing runs unless the
     * do_sync_agroper preference, default false, is set.
     */
    override suspend fun run(ss: ServerSync): RunStatus {
        if (!AgrohistoryApp.prefs.getBoolean("do_sync_agroper", false))
            return RunStatus(0, 0)
        val api = ServerSync.webApi

        val n_criteria_ins = AtomicInteger(0)
        val n_criteria_del = AtomicInteger(0)
        val n_rels_ins = AtomicInteger(0)
        val n_rels_del = AtomicInteger(0)
        val n_eval_ins = AtomicInteger(0)
        val n_eval_del = AtomicInteger(0)

        val qcs = api.getQeCriteria()
        if (ss.syncIsCancelled()) return RunStatus(0, 0)
        // The server list is treated as complete for the current client: any local criterion whose
        // id is absent is deleted, so an empty reply removes them all.
        AppDb.instance.DAO().loadQualityCriteria(AgrohistoryApp.currentUser.clientId).forEach {
            if (qcs.find { qc -> qc.id == it.id } == null)
            {
                AppDb.instance.DAO().deleteQualityCriterion(it)
                n_criteria_del.incrementAndGet()
            }
        }
        // The guard avoids calling the vararg upsert with no rows; the insert count also includes
        // rows that did not change.
        if (qcs.isNotEmpty())
        {
            AppDb.instance.DAO().upsertQualityCriterion(*qcs.toTypedArray())
            n_criteria_ins.addAndGet(qcs.size)
        }
        Log.i(TAG, "ins/upd: ${n_criteria_ins.get()}, del: ${n_criteria_del.get()}")

        val rels = api.getQeTypedRelations()
        if (ss.syncIsCancelled()) return RunStatus(0, 0)
        // Same mirroring as for criteria: local relations missing from the reply are deleted
        // before the reply is upserted.
        AppDb.instance.DAO().loadQeTypeRelation(AgrohistoryApp.currentUser.clientId).forEach {
            if (rels.find { rel -> rel.id == it.id } == null)
            {
                AppDb.instance.DAO().deleteQeTypeRelation(it)
                n_rels_del.incrementAndGet()
            }
        }
        if (rels.isNotEmpty())
        {
            AppDb.instance.DAO().upsertQeTypeRelation(*rels.toTypedArray())
            n_rels_ins.addAndGet(rels.size)
        }
        Log.i(TAG, "ins/upd: ${n_rels_ins.get()}, del: ${n_rels_del.get()}")

        // upload ready agroper-related quality evaluations
        val rdys = HashSet<String>()
        AppDb.instance.DAO().loadQualityEvaluationForSync(ss.currentUser.clientId).forEach {
            // Media are uploaded only for evaluations not flagged deleted; a deleted one counts as
            // uploaded and is still sent by the PUT below.
            val res =  if ((it.syncStatus and SyncableObject.SYNC_STATUS_DELETED) == 0)
                it.uploadMediaFiles(ss.syncCallback)
            else
                true

            val ag = it.agroper
            if (ag != null) {
                // Each evaluation is sent alone as a PUT to a path built from its agroper's
                // criteria set id; one without an agroper is only logged.
                ServerSync.sendSyncableObjects(
                    QualityEvaluation.serializer(),
                    "WorkQuality/${ag.qualityCriteriaSetId}",
                    true,
                    SyncableObject.HttpMethod.PUT,
                    SyncableObject.REQUEST_NO_ID,
                    SyncableObject.REQUEST_ID_IN_PATH,
                    *arrayOf(it)
                )
            } else {
                Log.e(TAG, "Quality evaluation's agroper is null! QE object: $it")
            }

            if (!res)
                rdys.add(it.id)
        }

        var since = ss.currentUser.getModifiedId("quality_evaluation")
        while (true) {
            if (ss.syncIsCancelled()) break

            // Pages hold at most 100 evaluations for the current layer and year, and an empty page
            // ends the loop.
            val arr = api.getQe(ss.currentUser.currentLayerId, ss.currentUser.currentYear, since, 100)
            if (ss.syncIsCancelled()) break

            Log.i(TAG, "new items: ${arr.size}")
            if (arr.isEmpty()) break

            val deleted = arr.filter { it.isDeleted }
            AppDb.instance.DAO().deleteQualityEvaluation(*deleted.toTypedArray())
            n_eval_del.addAndGet(deleted.size)
            if (ss.syncIsCancelled()) break

            // normal deals - insert/update
            val fresh = arr.filter { !it.isDeleted }
            // load previous media
            val prev = fresh.mapNotNull {
                AppDb.instance.DAO().loadQualityEvaluation(it.id)
            }

            // Previous copies were loaded before this upsert because it overwrites them, and their
            // media lists are needed below to delete files the new versions no longer reference.
            AppDb.instance.DAO().upsertQualityEvaluation(*fresh.toTypedArray())
            n_eval_ins.addAndGet(fresh.size)
            if (ss.syncIsCancelled()) break

            // compare lists of media in prev and current objects to find disappeared media files...
            fresh.forEach { itm ->
                val p = prev.firstOrNull { it.id == itm.id }
                p?.deleteDisappearedMediaFiles(itm)
            }

            downloadAndSaveThumbnailsBatch(ss.syncCallback, 3, fresh, "qe")

            // The cursor becomes the page's largest modifiedId, not the last one: for ids 5, 12, 9
            // it is 12, and the next request asks for changes since 12.
            var new_mod_id = arr[0].modifiedId
            arr.forEach {
                if (new_mod_id < it.modifiedId) {
                    new_mod_id = it.modifiedId
                }
            }
            // A zero cursor, meaning no earlier download, goes through setModifiedId; later ones
            // go through updateModifiedId.
            since =
                if (since == 0L) {
                    ss.currentUser.setModifiedId("quality_evaluation", new_mod_id)
                    new_mod_id
                } else {
                    ss.currentUser.updateModifiedId("quality_evaluation", new_mod_id)
                    new_mod_id
                }
        }
        Log.i(TAG, "ins/upd: ${n_eval_ins.get()}, del: ${n_eval_del.get()}")

        return RunStatus(0, 0)
    }

    companion object {
        /**
         * Log tag for every message written by run.
         */
        val TAG: String = SyncQualityEvaluations::class.java.simpleName
    }
}
