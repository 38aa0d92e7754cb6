/*
 * Fetches weather data for one feature, tags the result with that feature id and inserts it
 * locally. Any failure, from the web call or the insert, is rethrown as an IOException with a
 * fixed message.
 */
package ru.beltarel.agrohistory.net

import java.io.IOException
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncMeteo(private val featureId: String) : ABase(), ServerSync.SyncPart {
    override suspend fun run(ss: ServerSync): RunStatus {
        try {
            val entity = ServerSync.webApi.getMeteo(featureId)
            entity.featureId = featureId
            AppDb.instance.DAO().insertMeteo(entity)
        }
        catch (e: Exception) {
            throw IOException("Error retrieving meteo information")
        }
        return RunStatus(0, 0)
    }

    companion object {
        val TAG = SyncMeteo::class.java.simpleName
    }
}
