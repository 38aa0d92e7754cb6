/*
 * Downloads gardening varieties in pages of 100 and upserts each whole page into the local
 * database, with no separate delete pass. After each page, the page's highest modified id is
 * stored for the user with the extra true flag. Gardening bitmaps and the section and variety
 * caches are reset each time as well.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningVarieties: ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_varieties_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        val type = "gardening_variety"
        var modifiedId = AgrohistoryApp.currentUser.getModifiedId(type, true)
        var count = 0
        while (true) {
            if (ss.syncIsCancelled()) break
            val objs = ServerSync.webApi.getGardeningVarieties(modifiedId, 100)
            if (objs.isEmpty()) break
            // Every returned object, deleted or not, goes through the upsert, which is why the log
            // reports one combined count.
            AppDb.getInstance().DAO().upsertGardeningVariety(*objs.toTypedArray())
            count += objs.size
            if (ss.syncIsCancelled()) break
            // The cursor advances to the page's maximum modifiedId; a page with ids 12 and 40
            // moves it to 40.
            val newModifiedId = objs.fold(objs.first().modifiedId, fun (acc, that) = if (acc < that.modifiedId) that.modifiedId else acc)
            // The stored id is set on the first pass and updated afterwards
            if (modifiedId == 0L)
                ss.currentUser.setModifiedId(type, newModifiedId, true)
            else
                ss.currentUser.updateModifiedId(type, newModifiedId, true)
            GardeningField.deleteBitmaps()
            GardeningSection.deleteBitmaps()
            GardeningRow.deleteBitmaps()
            AgrohistoryApp.objectsCache.resetGardeningSections()
            AgrohistoryApp.objectsCache.resetGardeningVarietiesData()
            // Later requests use the new cursor, so each pass asks only for varieties modified
            // after the last page.
            modifiedId = newModifiedId
        }
        Log.i(TAG, "ins/upd/del: $count")
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncGardeningVarieties::class.simpleName
    }
}
