/*
 * Uploads the current user's layers selected for sync to the server's layers endpoint with PUT,
 * through the shared ServerSync.sendSyncableObjects helper. It then reports RunStatus(0, 0)
 * without reading any result.
 */
package ru.beltarel.agrohistory.net

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Layer
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncLayers: ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_layers_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // Layers are loaded for the ServerSync's own current user, and all of them go out in a
        // single call.
        val allLayers = AppDb.getInstance().DAO().loadLayersForSync(ss.currentUser.userId)
        ServerSync.sendSyncableObjects(
            Layer.serializer(), "layers", false,
            SyncableObject.HttpMethod.PUT, SyncableObject.REQUEST_NO_ID, SyncableObject.REQUEST_ID_IN_QUERY, *allLayers.toTypedArray()
        )
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncLayers::class.simpleName
    }
}
