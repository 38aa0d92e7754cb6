/*
 * Replaces the local geotiff subtypes with those nested in the server's geotiff types. It flattens
 * every type's subtypes into one list and deletes the local subtypes for the user's client that
 * the list lacks. It then inserts the whole list.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.GeotiffSubtype
import ru.beltarel.agrohistory.obj.RunStatus

class SyncGeotiffSubtypes: ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_image_types_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var del = 0
        val objs = ServerSync.webApi.getGeotiffTypes()
        // A cancel after the download returns before any local change is made.
        if (ss.syncIsCancelled()) return RunStatus(0, 0)
        val list = arrayListOf<GeotiffSubtype>()
        objs.forEach { geotiffType ->
            list.addAll(geotiffType.subtypes)
        }
        // Local subtypes missing from the server response are removed
        AppDb.getInstance().DAO().loadGeotiffSubtypes(AgrohistoryApp.currentUser.clientId).forEach { geotiffSubtype ->
            val owner = geotiffSubtype
            // Matching relies on GeotiffSubtype equality; a local subtype equal to none of the
            // server subtypes is deleted.
            if (list.none { owner == it }) {
                AppDb.getInstance().DAO().deleteGeotiffSubtype(geotiffSubtype)
                del++
            }
        }
        // An empty server list skips the insert.
        if (list.isNotEmpty()) AppDb.getInstance().DAO().insertGeotiffSubtype(*list.toTypedArray())
        Log.i(SyncAgroperTypes.TAG, "ins/upd: ${list.size}, del: $del")
        return RunStatus(0, 0)
    }
}
