/*
 * Uploads the sample points that the local database returns for sync to
 * "AgrOperationSamplePoints/SaveFactPoints" with PUT, as one ServerSync part; nothing is
 * downloaded.
 */
package ru.beltarel.agrohistory.net

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.SamplePointsDb
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncSampling: ABase(), ServerSync.SyncPart {
    override suspend fun run(ss:ServerSync): RunStatus {
        val objects = AppDb.instance.DAO().loadSamplePointsForSync()
        ServerSync.sendSyncableObjects(
            SamplePointsDb.serializer(),
            "AgrOperationSamplePoints/SaveFactPoints",
            true,
            SyncableObject.HttpMethod.PUT,
            SyncableObject.REQUEST_NO_ID,
            SyncableObject.REQUEST_ID_IN_PATH,
            *objects)
        // The returned status carries no counts of sent objects.
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncSampling::class.java.simpleName
    }

    init {
        // Name is the label of this part, read from string resources when the object is created.
        Name = AgrohistoryApp.getStringRes(R.string.sync_samplings_name)
    }
}
