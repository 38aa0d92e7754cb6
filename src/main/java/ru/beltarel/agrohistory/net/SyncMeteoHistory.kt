/*
 * Pages meteo history for the user's current year from the server, 1000 items per request,
 * starting after the stored modifiedId cursor. Each page is saved and the cursor advanced, until a
 * page comes back empty or sync is cancelled. For example, with a stored cursor of 0 and a first
 * page whose highest modifiedId is 500, the cursor is created as 500 and the next request starts
 * from 500.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import kotlinx.serialization.builtins.ListSerializer
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.MeteoHistoryData
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.IOUtil

/**
 * История погоды по полям за текущий год, порциями после сохранённого modifiedId.
 */
class SyncMeteoHistory : ABase(), ServerSync.SyncPart {

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_meteo_history_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        var l = ss.currentUser.getModifiedId(T.meteo_history.toString())
        var count = 0

        while (!ss.syncIsCancelled()) {
            val body = ServerSync.webApi.getMeteoHistory(ss.currentUser.currentYear, l, 1000)
            val itemsList = ServerSync.json.decodeFromString(
                ListSerializer(MeteoHistoryData.serializer()),
                IOUtil.readString(body.byteStream(), ss.syncCallback)
            )
            // A cancellation during the download drops this page: nothing is saved and the cursor
            // stays where it was.
            if (ss.syncIsCancelled() || itemsList.isEmpty()) break

            for (item in itemsList) AppDb.instance.DAO().insertMeteoHistoryData(*item.toDb())
            count += itemsList.size
            Log.i(TAG, "items: ${itemsList.size}")

            // Items with a null modifiedId count as 0 when the page maximum is taken.
            val maxMId = itemsList.maxOf { it.getModifiedId() ?: 0L }
            if (l == 0L)
                ss.currentUser.setModifiedId(T.meteo_history.toString(), maxMId)
            else
                ss.currentUser.updateModifiedId(T.meteo_history.toString(), maxMId)
            l = maxMId
        }

        Log.i(TAG, "ins/upd: $count")
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncMeteoHistory::class.simpleName
    }
}
