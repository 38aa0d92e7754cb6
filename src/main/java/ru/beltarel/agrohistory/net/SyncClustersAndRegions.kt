/*
 * Replaces the local clusters and regions with the lists downloaded from the server, as one sync
 * step that checks for cancellation after each download.
 */
package ru.beltarel.agrohistory.net

import android.util.Log

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncClustersAndRegions : ABase(), ServerSync.SyncPart {
    override suspend fun run(ss: ServerSync): RunStatus {
        val clusters = ServerSync.webApi.getClusters()
        if (ss.syncIsCancelled()) {
            return RunStatus(0, 0)
        }
        // Each delete runs only after its download finished and the sync was not cancelled, so a
        // cancel keeps the old rows; clusters are wiped entirely, regions only for the current
        // user's client.
        AppDb.getInstance().DAO().deleteClusters()
        AppDb.getInstance().DAO().insertCluster(*clusters.toTypedArray())
        val regions = ServerSync.webApi.getRegions()
        if (ss.syncIsCancelled()) {
            return RunStatus(0, 0)
        }
        AppDb.getInstance().DAO().deleteRegions(AgrohistoryApp.getCurrentUser().clientId)
        AppDb.getInstance().DAO().insertRegion(*regions.toTypedArray())
        val cnt = clusters.size + regions.size
        Log.i(TAG, "ins/upd: $cnt")
        return RunStatus(0, 0)
    }

    companion object {
        val TAG: String = SyncClustersAndRegions::class.java.simpleName
    }

    init {
        Name =
            AgrohistoryApp.getStringRes(R.string.sync_clusters_name)
    }
}
