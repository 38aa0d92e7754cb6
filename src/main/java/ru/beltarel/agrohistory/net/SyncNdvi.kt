/*
 * Pages the user's NDVI data for the current year, 1000 items per request after the stored
 * modifiedId. It inserts each item's rows and moves the cursor to the page's highest modifiedId,
 * until a page comes back empty or sync is cancelled.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import kotlinx.serialization.builtins.ListSerializer
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.NdviData
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.IOUtil

/**
 * Значения NDVI полей за текущий год, порциями после сохранённого modifiedId.
 */
class SyncNdvi : ABase(), ServerSync.SyncPart {

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_ndvi_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var l = ss.currentUser.getModifiedId(T.ndvi.toString())
        var count = 0

        while (!ss.syncIsCancelled()) {
            val body = ServerSync.webApi.getNdvi(ss.currentUser.currentYear, l, 1000)
            val itemsList = ServerSync.json.decodeFromString(
                ListSerializer(NdviData.serializer()),
                IOUtil.readString(body.byteStream(), ss.syncCallback)
            )
            // Cancelled after the download, the page is discarded and the cursor doesn't move.
            if (ss.syncIsCancelled() || itemsList.isEmpty()) break

            // toDb yields an array of rows for each item, spread into one insert call per item.
            for (item in itemsList) AppDb.instance.DAO().insertNdviData(*item.toDb())
            count += itemsList.size
            Log.i(TAG, "items: ${itemsList.size}")

            val maxMId = itemsList.maxOf { it.getModifiedId() ?: 0L }
            // A cursor of 0 means no value is stored yet, so it is created with setModifiedId, and
            // later pages update it.
            if (l == 0L)
                ss.currentUser.setModifiedId(T.ndvi.toString(), maxMId)
            else
                ss.currentUser.updateModifiedId(T.ndvi.toString(), maxMId)
            l = maxMId
        }

        Log.i(TAG, "ins/upd: $count")
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncNdvi::class.simpleName
    }
}
