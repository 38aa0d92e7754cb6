/*
 * Pulls gardening rows changed since a marker stored per table on the current user, in pages of up
 * to 1000 for the current layer, and upserts each page locally. After each page, the marker moves
 * to the page's highest modifiedId. Map areas, field, section and row bitmaps, and the cached rows
 * and sections are then dropped so they are rebuilt from the new rows. Cancellation is checked
 * before the first request and twice per page, so pages already stored stay stored.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.MapAreas
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningRow
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningRows : ABase(), ServerSync.SyncPart {
    companion object {
        val TAG: String = SyncGardeningRows::class.java.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_rows_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var n = 0
        var modifiedId = AgrohistoryApp.currentUser.getModifiedId("gardening_row")
        if (!ss.syncIsCancelled()) {
            var rows = ServerSync.webApi.getGardeningRows(modifiedId, 1000, AgrohistoryApp.currentUser.currentLayerId)
            while (rows.isNotEmpty()) {

                AppDb.getInstance().DAO().upsertGardeningRow(*(rows.toTypedArray()))

                n += rows.size

                if (ss.syncIsCancelled()) break
                // The page is never empty inside the loop, so maxBy finds a value and the !!
                // holds. For example, modifiedIds 40, 55 and 52 move the marker to 55.
                val maxId = rows.maxBy { it.modifiedId }!!.modifiedId
                // first sync sets the marker, later syncs update it
                if (0L.equals(modifiedId))
                    ss.currentUser.setModifiedId("gardening_row", maxId)
                else
                    ss.currentUser.updateModifiedId("gardening_row", maxId)

                MapAreas.deleteAreasFromDb()
                GardeningField.deleteBitmaps()
                GardeningSection.deleteBitmaps()
                GardeningRow.deleteBitmaps()
                AgrohistoryApp.objectsCache.resetGardeningRows()
                AgrohistoryApp.objectsCache.resetGardeningSections()
                modifiedId = maxId
                if (ss.syncIsCancelled()) break
                // The next page is requested from the new marker, and an empty page ends the loop.
                rows = ServerSync.webApi.getGardeningRows(modifiedId, 1000, AgrohistoryApp.currentUser.currentLayerId)
            }
        }

        Log.i(TAG, "ins/upd/del: "+n)
        return RunStatus(0, 0)
    }
}
