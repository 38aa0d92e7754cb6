/*
 * Fetches the server settings once and stores their storageServiceBaseUrl in the current user's
 * settings.
 */
package ru.beltarel.agrohistory.net

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncAppSettings : ABase(), ServerSync.SyncPart {

    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_server_settings_name)
    }

    companion object {
        const val TAG = "SyncAppSettings"
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        val response = ServerSync.webApi.getServerSettings()
        // A non-successful response throws with its HTTP message, so nothing is stored. The !!
        // expects every successful response to carry a body.
        if (!response.isSuccessful) throw Exception(response.message())
        val res = response.body()!!
        AgrohistoryApp.currentUser.setSettingsItem("storageServiceBaseUrl", res.storageServiceBaseUrl)
        return RunStatus(0, 0)
    }
}
