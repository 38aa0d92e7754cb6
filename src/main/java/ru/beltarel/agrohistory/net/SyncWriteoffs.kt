/*
 * Pushes locally pending write-offs to the server, then pulls server changes page by page into the
 * local database. Each upload item first sends its media files, unless it is marked deleted, then
 * is sent in its own PATCH request. The download loop asks for records after the stored
 * modified-id cursor. It applies deletions, then upserts each write-off with its combinations,
 * consumptions, resources and consignment links, and fetches thumbnails. The cursor is saved after
 * every page, so a cancelled run resumes from the last finished page.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject
import ru.beltarel.agrohistory.obj.Writeoff
import ru.beltarel.agrohistory.obj.WriteoffConsignment
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.downloadAndSaveThumbnailsBatch

class SyncWriteoffs : ABase(), ServerSync.SyncPart {
	companion object {
		val TAG = SyncWriteoffs::class.simpleName
	}

	init {
		Name = AgrohistoryApp.getStringRes(R.string.sync_writeoffs_name)
	}

	override suspend fun run(ss: ServerSync): RunStatus {
		// Cursor for the download loop: the highest modifiedId applied so far, where 0 means
		// nothing has been stored for this user yet.
		var modified_id = ss.currentUser.getModifiedId("writeoff")

		// аплоад
		val listToUpload = AppDb.getInstance().DAO().loadWriteoffsForSync(ss.currentUser.clientId)
		// Ids whose media upload failed; a server copy of such an id that arrives with
		// SYNC_STATUS_OK has its status replaced with 2 before it is saved.
		val notAllMediaUploaded = HashSet<String>()
		for (item in listToUpload) {
			var mediaUploaded = true
			// Deleted records skip the media upload but are still sent, so the deletion reaches
			// the server.
			if ((item.syncStatus and SyncableObject.SYNC_STATUS_DELETED) == 0) {
				mediaUploaded = item.uploadMediaFiles(ss.syncCallback as U.OnDownloadProgress)
			}
			ServerSync.sendSyncableObjects(Writeoff.serializer(), "Inventory/WriteOffs", true,
				SyncableObject.HttpMethod.PATCH, SyncableObject.REQUEST_NO_ID, SyncableObject.REQUEST_ID_IN_QUERY, Writeoff.addingEnabled(), Writeoff.editingEnabled(),
				Writeoff.deletingEnabled(), *arrayOf(item))
			if (!mediaUploaded) {
				notAllMediaUploaded.add(item.id)
			}
		}

		var inserted = 0
		var deleted = 0

		// Ends on cancellation or on an empty page; cancellation is checked again between steps so
		// a half-applied page does not advance the cursor.
		while (!ss.syncIsCancelled()) {
			val modified_id_before = modified_id
			val ops =
				ServerSync.webApi.getWriteoffs(modified_id_before, 100, ss.currentUser.currentYear)
			if (ss.syncIsCancelled()) {
				break
			}
			if (ops.isEmpty()) {
				break
			}
			// сначала удаленное
			val deletedList = ops.filter {
				it.isDeleted
			}
			for (del in deletedList) {
				AppDb.getInstance().DAO().loadSingleWriteoff(del.id)?.deleteAllMediaFiles();
			}
			AppDb.getInstance().DAO().deleteWriteoff(*deletedList.toTypedArray())
			deleted += deletedList.size
			if (ss.syncIsCancelled()) {
				break
			}

			val upsertList = ops.filter{ !it.isDeleted }
			// Stored versions are read before the upsert overwrites them, so
			// deleteDisappearedMediaFiles and deleteDisappearedItems can compare old against new.
			val dbObjList = ArrayList<Writeoff>()
			for (op in upsertList) {
				val dbObj = AppDb.getInstance().DAO().loadSingleWriteoff(op.id)
				if (dbObj != null) {
					dbObjList.add(dbObj)
				}
			}
			for (nds in upsertList) {
				Log.i(TAG, "Upsert: $nds")
				AppDb.getInstance().DAO().upsertWriteoff(nds)
			}
			inserted += upsertList.size

			for (nds in upsertList) {
				Log.i(TAG, "$nds")
				if (notAllMediaUploaded.contains(nds.id)
					&& nds.syncStatus == SyncableObject.SYNC_STATUS_OK
				) {
					nds.setSyncStatus(
						2,
						null as String?
					)
				}

				dbObjList.find { it.id == nds.id }?.deleteDisappearedMediaFiles(nds)
				dbObjList.find { it.id == nds.id }?.deleteDisappearedItems(nds)

				// Expects combinations and consumptions to be non-null on every record that is not
				// deleted.
				AppDb.getInstance().DAO().upsertCombination(*nds.combinations!!)

				AppDb.getInstance().DAO().insertConsumption(*nds.consumptions!!)

				nds.combinations?.forEach {
					if (it.resources != null) {
						for (csmpt in it.resources!!) {
							Log.i(TAG, "Upsert: $csmpt")
							AppDb.getInstance().DAO().insertCombinationResource(csmpt)
						}
					}
				}

				// Links are replaced as a whole: every old link for this id is dropped, then one
				// link is inserted per entry in consignmentsIds.
				AppDb.getInstance().DAO().deleteWriteoffConsignmentsIds(nds.id)
				nds.consignmentsIds.forEach {
					val link = WriteoffConsignment(
						nds.id,
						it
					)
					AppDb.getInstance().DAO().insertWriteoffConsignment(link)
				}

			}

			if (ss.syncIsCancelled()) {
				break
			}
			// скачивание миниатюр всех записей за это обращение
			downloadAndSaveThumbnailsBatch(
				ss.syncCallback as U.OnDownloadProgress,
				2,
				upsertList,
				"writeoff")

			// определение "как получить следующую порцию с сервера"
			for (ch in ops) {
				// Takes the page maximum, e.g. cursor 100 and page modifiedIds 105, 103, 110 give
				// 110 for the next request.
				if (ch.modifiedId > modified_id) {
					modified_id = ch.modifiedId
				}
			}
			// A cursor that started at 0 is created with setModifiedId; an existing one is changed
			// with updateModifiedId.
			if (modified_id_before == 0L) {
				ss.currentUser.setModifiedId("writeoff", modified_id)
			} else {
				ss.currentUser.updateModifiedId("writeoff", modified_id)
			}
		}
		Log.i(TAG, "ins/upd: $inserted, del: $deleted")
		// The counts are only logged; the returned status is the same however many records
		// changed.
		return RunStatus(0, 0)
	}
}
