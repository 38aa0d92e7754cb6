/*
 * Uploads pending local comments, then pulls changed comments from the server page by page into
 * the local database. The run method first calls sendNewComments, then loops: fetch up to 100
 * comments from the stored marker, delete those flagged deleted, insert the rest, and move the
 * marker to the page's highest modifiedId. The marker is saved on the current user, so a later
 * sync resumes from it.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Comment
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncComments : ABase(), ServerSync.SyncPart {
    init {
        Name =
            AgrohistoryApp.getStringRes(R.string.sync_comments_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // Zero here means no marker was saved yet, which decides between setModifiedId and
        // updateModifiedId below.
        var refId = ss.currentUser.getModifiedId("comment", true)
        sendNewComments()
        var totalInsert = 0
        var totalDelete = 0
        if (!ss.syncIsCancelled()) {
            var actuals = ServerSync.webApi.getComments(refId, 100)
            while (!ss.syncIsCancelled() && actuals.isNotEmpty()) {
                val comment2Delete = actuals.filter { it.isDeleted }
                AppDb.getInstance().DAO().deleteComment(*comment2Delete.toTypedArray())
                totalDelete += comment2Delete.size
                if (ss.syncIsCancelled()) {
                    break
                }
                val comment2Insert = actuals.filter { it.isDeleted.not() }
                AppDb.getInstance().DAO().insertComment(*comment2Insert.toTypedArray())
                totalInsert += comment2Insert.size
                if (ss.syncIsCancelled()) {
                    break
                }
                // maxOf cannot fail here because the loop only runs for non-empty pages; e.g. a
                // first page topping out at 250 saves 250 through setModifiedId, and the next
                // request asks from 250.
                val loc = actuals.maxOf { it.modifiedId }
                if (refId == 0L) {
                    ss.currentUser.setModifiedId("comment", loc, true)
                } else {
                    ss.currentUser.updateModifiedId("comment", loc, true)
                }
                refId = loc
                if (ss.syncIsCancelled()) {
                    break
                }
                actuals = ServerSync.webApi.getComments(refId, 100)
            }
        }
        Log.i(TAG, "ins/upd: $totalInsert, del: $totalDelete")
        return RunStatus(0, 0)
    }

    companion object {
        private val TAG = SyncComments::class.simpleName

        /**
         * Sends the given comment alone, or every comment the DAO loads for sync when none is
         * passed, as PUT requests.
         */
        suspend fun sendNewComments(comment: Comment? = null) {
            val comments = comment?.let { arrayOf(comment) }
                ?: AppDb.getInstance().DAO().loadCommentsForSync()
            ServerSync.sendSyncableObjects(
                Comment.serializer(),
                "FitoanalizesNew/Comments",
                false,
                SyncableObject.HttpMethod.PUT,
                SyncableObject.REQUEST_NO_ID,
                SyncableObject.REQUEST_ID_IN_PATH,
                *comments
            )
        }
    }
}
