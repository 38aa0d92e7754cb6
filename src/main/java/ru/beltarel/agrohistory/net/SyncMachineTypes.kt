/*
 * Replaces the current client's machine types with the server's full list. Old photo file records
 * and type rows are deleted, then the fetched list is inserted. Each remote photo gets a file
 * record and is downloaded only when no local image exists, and the machines cache is reset
 * afterwards.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.util.U

class SyncMachineTypes : ABase(), ServerSync.SyncPart {

    override suspend fun run(ss: ServerSync): RunStatus {
        val types = ServerSync.webApi.getMachinesTypes()
        // Photo records are removed per old type id before the type rows are deleted, because
        // those ids can only be loaded while the rows still exist.
        for (mt in AppDb.instance.DAO().loadMachineTypes(AgrohistoryApp.currentUser.clientId))
            AppDb.instance.DAO().deleteFileInfoByOwner(mt.id)
        AppDb.instance.DAO().deleteMachineTypes(AgrohistoryApp.currentUser.clientId)
        AppDb.instance.DAO().insertMachineType(*types.toTypedArray())

        for (mt in types) {
            mt.remotePhoto?.let { AppDb.instance.DAO().insertFileInfo(it.toFileInfo("machines")) }
            if (!mt.localImageFileExists)
                mt.remotePhoto?.loadData(ss.syncCallback as U.OnDownloadProgress, "machines")
        }
        AgrohistoryApp.objectsCache.resetMachinesList()
        Log.i(TAG, "ins: " + types.size)
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncMachineTypes::class.java.simpleName
    }

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_machinery_types_name)
    }
}
