/*
 * Sends locally pending field notes to the server, then pulls server changes in pages of up to 100
 * and applies them to the local comment table. The pull loop keeps a per-user "field_note"
 * watermark. After each page it stores the page's largest modifiedId and uses it as the cursor for
 * the next request, until an empty page arrives. Cancellation is checked between every step, so a
 * page whose rows were applied but whose watermark was not saved is fetched again on the next run.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.FieldNote
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncFieldNotes: ABase(), ServerSync.SyncPart {
    override suspend fun run(ss: ServerSync): RunStatus {

        // A value of 0 means no watermark is saved yet. The check below uses it to choose
        // setModifiedId over updateModifiedId.
        var modifiedId = ss.currentUser.getModifiedId("field_note", true)

        // The send runs before the pull loop and has no cancellation check of its own.
        sendNewFieldNotes()

        var objectsCount = 0
        var deletedObjectsCount = 0
        if (!ss.syncIsCancelled()) {
            var objectList = ServerSync.webApi.getFieldNotes(modifiedId, 100)
            while (objectList.isNotEmpty()) {
                if (ss.syncIsCancelled()) break
                // Rows flagged isDeleted are removed locally and the others are inserted. Both
                // groups are converted with toComment first.
                val deletedObjects = objectList.filter { it.isDeleted }
                AppDb.Companion.instance.DAO().deleteComment(*deletedObjects.map { it.toComment() }.toTypedArray())
                deletedObjectsCount += deletedObjects.size
                if (ss.syncIsCancelled()) break
                val updatedObjects = objectList.filter { !it.isDeleted }
                AppDb.Companion.instance.DAO().insertComment(*updatedObjects.map { it.toComment() }.toTypedArray())
                objectsCount += updatedObjects.size
                if (ss.syncIsCancelled()) break

                // For a page with modifiedIds 5, 9 and 7, the cursor becomes 9 and the next
                // request starts from it.
                val lastModifiedId = objectList.maxOf { it.modifiedId }
                if (modifiedId == 0L) {
                    ss.currentUser.setModifiedId("field_note", lastModifiedId, true)
                } else {
                    ss.currentUser.updateModifiedId("field_note", lastModifiedId, true)
                }
                modifiedId = lastModifiedId
                if (ss.syncIsCancelled()) break
                objectList = ServerSync.webApi.getFieldNotes(modifiedId, 100)
            }
        }

        Log.i(TAG, "ins/upd: $objectsCount, del: $deletedObjectsCount")
        // The status is RunStatus(0, 0) whatever the counts and whether or not the sync was
        // cancelled.
        return RunStatus(0, 0)
    }

    companion object {
        private val TAG = SyncFieldNotes::class.simpleName

        /**
         * With no argument, every note the DAO loads for sync is sent. With one note, only that
         * note is sent. The notes go as a PATCH to "FieldNotes".
         */
        suspend fun sendNewFieldNotes(objectsToSend: FieldNote? = null) {
            var objects: Array<FieldNote> =
                if (objectsToSend == null) {
                    val notes = AppDb.Companion.instance.DAO().loadFieldNotesForSync()
                    notes.map { FieldNote.Companion.fromComment(it) }.toTypedArray()
                } else {
                    arrayOf(objectsToSend)
                }
            ServerSync.sendSyncableObjects(
                FieldNote.Companion.serializer(),
                "FieldNotes",
                false,
                SyncableObject.HttpMethod.PATCH,
                SyncableObject.REQUEST_NO_ID,
                SyncableObject.REQUEST_ID_IN_PATH,
                *objects
            )
        }
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_field_notes_name)
    }
}
