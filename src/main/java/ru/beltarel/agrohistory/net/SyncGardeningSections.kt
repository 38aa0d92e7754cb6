/*
 * Pulls gardening sections changed since a marker stored per table on the current user, in pages
 * of up to 100 for the current layer, and upserts each page locally. After each page, the marker
 * moves to the page's highest modifiedId. Map areas, field and section bitmaps, and cached
 * sections are dropped so they are rebuilt, while row bitmaps and cached rows are left alone.
 * Cancellation is checked before the first request and twice per page.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.MapAreas
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.GardeningField
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGardeningSections : ABase(), ServerSync.SyncPart {
    companion object {
        val TAG: String = SyncGardeningSections::class.java.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_sections_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var n = 0
        var modifiedId = AgrohistoryApp.currentUser.getModifiedId("gardening_section")
        if (!ss.syncIsCancelled()) {
            var sections = ServerSync.webApi.getGardeningSections(modifiedId, 100, AgrohistoryApp.currentUser.currentLayerId)
            while (sections.isNotEmpty()) {

                AppDb.getInstance().DAO().upsertGardeningSection(*(sections.toTypedArray()))

                n += sections.size

                if (ss.syncIsCancelled()) break
                // Sections is non-empty inside the loop, so the !! holds. With modifiedIds 7, 120
                // and 98, the marker becomes 120 and the next request starts from it.
                val maxId = sections.maxBy { it.modifiedId }!!.modifiedId
                // first sync sets the marker, later syncs update it
                if (0L.equals(modifiedId))
                    ss.currentUser.setModifiedId("gardening_section", maxId)
                else
                    ss.currentUser.updateModifiedId("gardening_section", maxId)

                MapAreas.deleteAreasFromDb()
                GardeningField.deleteBitmaps()
                GardeningSection.deleteBitmaps()
                AgrohistoryApp.objectsCache.resetGardeningSections()
                modifiedId = maxId
                if (ss.syncIsCancelled()) break
                sections = ServerSync.webApi.getGardeningSections(modifiedId, 100, AgrohistoryApp.currentUser.currentLayerId)
            }
        }

        Log.i(TAG, "ins/upd/del: "+n)
        return RunStatus(0, 0)
    }
}
