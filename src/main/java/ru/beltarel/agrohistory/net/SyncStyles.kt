/*
 * Downloads culture styles from the server in pages of up to 100, using a separate stored modified
 * id for gardening and for crop-field mode. Each page is inserted into the local database. The
 * page's highest modifiedId is saved and becomes the start of the next request. Cached bitmaps and
 * cache data for the current mode are then dropped so they rebuild with the new styles. The loop
 * ends on cancellation or an empty page.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.CultureStyleItem
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.RunStatus

class SyncStyles : ABase(), ServerSync.SyncPart {
	companion object {
		val TAG: String = SyncStyles::class.java.simpleName
	}

	init {
		Name = AgrohistoryApp.getStringRes(R.string.sync_cultures_styles_name)
	}

	override suspend fun run(ss: ServerSync): RunStatus {
		var ins = 0

		val idName =
			if (AgrohistoryApp.isGardening) "culture_style_gardening" else "culture_style"
		var fromId = ss.currentUser.getModifiedId(idName, true)
		while (!ss.syncIsCancelled()) {
			val items: List<CultureStyleItem> =
				if (AgrohistoryApp.isGardening) ServerSync.webApi.getGardeningStyles(fromId, 100)
				else ServerSync.webApi.getCulturesStyles(fromId, 100)
			// Cancellation is checked again after the request, so a page fetched during a cancel
			// is neither stored nor counted.
			if (ss.syncIsCancelled() || items.isEmpty()) break
			val dao = AppDb.instance.DAO()
			dao.insertCultureStyleItems(*items.toTypedArray())
			ins += items.size
			// The maximum is used rather than the last item, so an unsorted page still advances
			// correctly; ids 5, 9, 7 give 9.
			val lstId: Long = items.maxOf { it.modifiedId }
			// A start of 0 means no id was stored yet, so it is set instead of updated.
			if (fromId == 0L) ss.currentUser.setModifiedId(idName, lstId, true)
			else ss.currentUser.updateModifiedId(idName, lstId, true)
			if (AgrohistoryApp.isGardening) {
				GardeningField.deleteBitmaps()
				GardeningSection.deleteBitmaps()
				GardeningRow.deleteBitmaps()
				AgrohistoryApp.objectsCache.resetGardeningVarietiesData()
			} else {
				Cropfield.deleteBitmaps()
				AgrohistoryApp.objectsCache.resetCulturesData()
				AgrohistoryApp.objectsCache.resetSeedsData()
			}
			fromId = lstId
		}
		Log.i(TAG, "ins/upd/del: culture styles: $ins")
		return RunStatus(0, 0)
	}
}
