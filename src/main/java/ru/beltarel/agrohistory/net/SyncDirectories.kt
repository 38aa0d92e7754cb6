/*
 * Downloads directory items from the server incrementally and stores them locally, as one part of
 * a server sync. For each directory type it sends the last modifiedId already seen and upserts the
 * returned items. It then raises each type's marker to the highest modifiedId received and reloads
 * Directory from the database. It checks for cancellation between the network and storage steps,
 * and every path returns RunStatus(0, 0).
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Directory
import ru.beltarel.agrohistory.obj.RunStatus

class SyncDirectories : ABase(), ServerSync.SyncPart {

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_directories_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // Running maximum modifiedId per type; directories0 keeps the value that was sent, which
        // decides between set and update later.
        val directories = mutableMapOf<String, Long>()
        val directories0 = mutableMapOf<String, Long>()
        val requestParam = DirectoriesRequestParam(mutableListOf())

        // No "directory" marker yet means a full initial load of every directory type
        val isFirst = ss.currentUser.getModifiedId("directory") == 0L
        for (d in ServerSync.webApi.getDirectoryTypes()) {
            // On a first load every type is requested from 0, ignoring any stored per-type marker.
            val i = if (isFirst) 0 else ss.currentUser.getModifiedId(d.controllerName)
            directories[d.controllerName] = i
            directories0[d.controllerName] = i
            requestParam.modifiedIdValues.add(
                DirectoriesRequestParam.DirectoryTypeModifiedId(
                    d.controllerName,
                    i
                )
            )
        }

        if (ss.syncIsCancelled()) return RunStatus(0, 0)

        val items = ServerSync.webApi.getDirectories(requestParam)
        Log.i(TAG, "Items count: ${items.size}")
        if (items.isEmpty()) return RunStatus(0, 0)

        val dao = AppDb.instance.DAO()
        dao.upsertDirectoryItem(*items.toTypedArray())
        val ins = items.size

        // A cancellation here leaves the items stored but the markers unchanged, so the next run
        // requests them again.
        if (ss.syncIsCancelled()) return RunStatus(0, 0)

        for (d in items) {
            val maxId: Long = directories[d.directoryType] ?: 0
            // Example: a type sent as 40 that returns items with 45 and 42 ends at 45.
            if (d.modifiedId > maxId) {
                directories[d.directoryType] = d.modifiedId
            }
        }

        for (d in directories.keys) {
            val i = directories0[d] ?: 0L
            // Types sent as 0 go through setModifiedId and the rest through updateModifiedId.
            if (i == 0L)
                ss.currentUser.setModifiedId(d, directories[d] ?: 0)
            else
                ss.currentUser.updateModifiedId(d, directories[d] ?: 0)
        }
        // Written only after all per-type markers, so later runs switch to incremental requests.
        ss.currentUser.setModifiedId("directory", 1)

        Directory.loadFromDb()
        Log.i(TAG, "ins/upd/del: $ins")
        return RunStatus(0, 0)
    }

    @Serializable
    data class DirectoryTypeItem(
        @SerialName("ControllerName") val controllerName: String,
    )

    @Serializable
    data class DirectoriesRequestParam(
        @SerialName("Filters") val modifiedIdValues: MutableList<DirectoryTypeModifiedId>,
    ) {
        @Serializable
        data class DirectoryTypeModifiedId(
            @SerialName("DirectoryType") val directoryType: String,
            val LastModifiedId: Long,
        )
    }

    companion object {
        val TAG: String = SyncDirectories::class.java.simpleName
    }
}
