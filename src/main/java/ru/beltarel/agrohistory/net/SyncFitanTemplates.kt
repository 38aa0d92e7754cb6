/*
 * Downloads fitan template types and then fitan templates from the server, each with its own
 * modifiedId cursor stored on the current user. Both loops fetch pages of up to 100 rows from
 * their cursor. They insert each page, move the cursor to the page's highest modifiedId and stop
 * on an empty page or on cancellation. Templates also bring parameter dependencies, which are
 * inserted for each template that is not deleted. run ignores the counts and returns RunStatus(0,
 * 0).
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.FitanTemplate
import ru.beltarel.agrohistory.obj.FitanTemplateType
import ru.beltarel.agrohistory.obj.RunStatus

class SyncFitanTemplates : ABase(), ServerSync.SyncPart {
    override suspend fun run(ss: ServerSync): RunStatus {
        // Each step checks cancellation itself, so a cancel during the type sync also keeps
        // syncTemplates from fetching anything.
        syncTemplateTypes(ss)
        syncTemplates(ss)
        return RunStatus(0, 0)
    }

    private suspend fun syncTemplateTypes(ss: ServerSync) {
        // The "fitan_template_type" key is separate from "fitan_template", so the two cursors
        // advance on their own.
        var modifiedId = ss.currentUser.getModifiedId("fitan_template_type")
        var startModifiedId: Long = modifiedId

        var count = 0
        if (!ss.syncIsCancelled()) {
            val maxRows = 100
            var list: List<FitanTemplateType> = ServerSync.webApi.getFitanTemplateTypes(modifiedId, maxRows)
            while (!ss.syncIsCancelled() && list.isNotEmpty()) {

                AppDb.instance.DAO().insertFitanTemplateType(*list.toTypedArray())

                count += list.size

                if (ss.syncIsCancelled()) {
                    break
                }

                // first() cannot throw here because the loop runs only on a non-empty list. The
                // fold then keeps the maximum: for ids 40, 75 and 60 it starts at 40 and ends at
                // 75.
                modifiedId = list.first().modifiedId.let { first ->
                    list.fold(first) { acc, next -> next.modifiedId.coerceAtLeast(acc) }
                }
                // With a start cursor of 0 the value is created with setModifiedId. Afterwards
                // startModifiedId holds the new cursor, so later pages call updateModifiedId.
                if (startModifiedId == 0L) {
                    ss.currentUser.setModifiedId("fitan_template_type", modifiedId)
                } else {
                    ss.currentUser.updateModifiedId("fitan_template_type", modifiedId)
                }
                startModifiedId = modifiedId

                if (ss.syncIsCancelled()) {
                    break
                } else {
                    list = ServerSync.webApi.getFitanTemplateTypes(modifiedId, maxRows)
                }
            }
        }

        Log.i(TAG, "ins/upd/del: " + count)
    }

    private suspend fun syncTemplates(ss: ServerSync) {
        var modifiedId = ss.currentUser.getModifiedId("fitan_template")
        var startModifiedId: Long = modifiedId

        var count = 0
        if (!ss.syncIsCancelled()) {
            val maxRows = 100
            var list: List<FitanTemplate> = ServerSync.webApi.getFitanTemplates(modifiedId, maxRows)
            while (!ss.syncIsCancelled() && list.isNotEmpty()) {

                AppDb.instance.DAO().insertFitanTemplate(*list.toTypedArray())

                // Templates that are deleted or that have no dependencies are skipped. Every other
                // template gets its own insert call for its dependency list.
                list.filter { !it.isDeleted && it.paramsDependencies.isNotEmpty() }
                    .forEach { AppDb.instance.DAO().insertFitanParamDependency(*it.paramsDependencies.toTypedArray()) }

                // Deleted templates are counted as well, so the logged number is rows received.
                count += list.size

                if (ss.syncIsCancelled()) {
                    break
                }

                // Same maximum-modifiedId fold as for template types. The next request then asks
                // only for rows after the newest one already stored.
                modifiedId = list.first().modifiedId.let { first ->
                    list.fold(first) { acc, next -> next.modifiedId.coerceAtLeast(acc) }
                }
                if (startModifiedId == 0L) {
                    ss.currentUser.setModifiedId("fitan_template", modifiedId)
                } else {
                    ss.currentUser.updateModifiedId("fitan_template", modifiedId)
                }
                startModifiedId = modifiedId

                if (ss.syncIsCancelled()) {
                    break
                } else {
                    list = ServerSync.webApi.getFitanTemplates(modifiedId, maxRows)
                }
            }
        }

        Log.i(TAG, "ins/upd/del: " + count)
    }

    companion object {
        val TAG = SyncFitanTemplates::class.simpleName
    }

    init {
        // The display name comes from a string resource, so it follows the app's locale.
        Name = AgrohistoryApp.getStringRes(R.string.sync_fitan_templates_name)
    }
}
