/*
 * Downloads system users in pages of up to 100, starting after the stored "all_users_system"
 * modified id. Users flagged deleted are removed locally; the rest are upserted and have their
 * images loaded. The highest modifiedId is then saved and the users list cache is reset.
 * Cancellation is checked between these steps, and the loop ends on cancellation or an empty page.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

/**
 * Sync system users.
 */
class SyncSystemUsers : ABase(), ServerSync.SyncPart {
	companion object {
		val TAG: String = SyncSystemUsers::class.java.simpleName
	}

	init {
		Name = AgrohistoryApp.getStringRes(R.string.sync_users_name)
	}

	override suspend fun run(ss: ServerSync): RunStatus {
		var lstId = ss.currentUser.getModifiedId("all_users_system")
		var ins = 0
		var del = 0
		while (!ss.syncIsCancelled()) {
			// This is captured before lstId advances; it is true only while no id has been stored,
			// so the id is later set rather than updated.
			val `val` = (lstId == 0L)
			val body = "\"yX1*aDxD3~KXBIAbF*PN}noBGJK@Mbd{\"".toRequestBody("application/json".toMediaTypeOrNull())
			val users = ServerSync.webApi.getSystemUsers(lstId, 100, body)
			if (users.isEmpty()) break

			// 1.1) delete
			val dsUsrs = users.filter { usr -> usr.isDeleted }
			val dao = AppDb.instance.DAO()
			dao.deleteUser(*dsUsrs.toTypedArray())
			del += dsUsrs.size
			// Breaking here skips saving the id, so the next run requests this page again.
			if (ss.syncIsCancelled()) break

			// 2) insert or update
			val insUsrs = users.filter { usr -> !usr.isDeleted }
			AppDb.instance.DAO().upsertUser(*insUsrs.toTypedArray())
			ins += insUsrs.size
			if (ss.syncIsCancelled()) break

			// 2) auxiliary images
			ServerSync.loadSimpleImages(insUsrs, "users", ss.syncCallback)

			// update last id
			for (usr in users) if (usr.modifiedId > lstId) lstId = usr.modifiedId
			// lstId only grows; starting from 4, a page with ids 3, 8 and 5 leaves it at 8.
			if (`val`) ss.currentUser.setModifiedId("all_users_system", lstId)
			else ss.currentUser.updateModifiedId("all_users_system", lstId)

			AgrohistoryApp.objectsCache.resetUsersList()
		}

		Log.i(TAG, "ins/upd: $ins, del: $del")

		return RunStatus(0, 0)
	}
}
