/*
 * Pulls Cadaster records in pages of 1000, only when the do_sync_cadaster preference is on,
 * starting from the stored modified-id cursor. Each page is inserted, and the cursor advances to
 * the page's largest modified id. After each page, old map areas, cadaster bitmaps and the cached
 * cadaster list are cleared so they are rebuilt from the new data. The loop stops on an empty page
 * or on cancellation.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.frg.map.MapAreas
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Cadaster
import ru.beltarel.agrohistory.obj.RunStatus

class SyncCadasters : ABase(), ServerSync.SyncPart {

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_cadasters_name)
    }

    companion object {
        const val TAG = "SyncCadaster"
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        if (! AgrohistoryApp.prefs.getBoolean("do_sync_cadaster", false))
            return RunStatus(0, 0) // не тянем кадастры с сервера - выходим
        var maxModifiedId = ss.currentUser.getModifiedId(T.cadaster.toString(), true)

        var numInsUps = 0
        while (true) {
            if (ss.syncIsCancelled()) break
            var prevMaxModifiedId = maxModifiedId
            val tmp = ServerSync.webApi.getCadasters(maxModifiedId, 1000)
            if (ss.syncIsCancelled()) break
            if (tmp.isEmpty()) break

            // There is no deleted filter here, so every received record goes through
            // insertCadaster and is counted, which is why the log reports a single ins/upd/del
            // figure.
            AppDb.instance.DAO().insertCadaster(*(tmp.toTypedArray()))
            numInsUps += tmp.size
            // Cancelling at this point leaves the page stored, but its cursor update and cleanup
            // are skipped.
            if (ss.syncIsCancelled()) break

            // наибольший ModifiedId среди полученных объектов
            for (i in tmp)
                if (i.modifiedId > maxModifiedId) {
                    maxModifiedId = i.modifiedId
                }
            // A zero cursor before the page selects setModifiedId; otherwise updateModifiedId is
            // used.
            if (prevMaxModifiedId == 0.toLong()) {
                ss.currentUser.setModifiedId(T.cadaster.toString(), maxModifiedId, true)
            }
            else
                ss.currentUser.updateModifiedId(T.cadaster.toString(), maxModifiedId, true)

            // удаление старых площадей
            MapAreas.deleteAreasFromDb(true)
            // удаление файлов кадастра
            Cadaster.deleteBitmaps()
            // сброс списка кадастров в кэше, чтоб он "перечитал" новые кадастры
            AgrohistoryApp.objectsCache.resetCadasterList()
        }

        Log.i(TAG, "ins/upd/del: $numInsUps")

        return RunStatus(0, 0)
    }
}
