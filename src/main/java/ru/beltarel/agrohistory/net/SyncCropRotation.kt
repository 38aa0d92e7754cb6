/*
 * Pulls crop rotation records for the user's current layer into the local database in pages of up
 * to 10000. The largest modifiedId seen is stored per table name as a cursor, so each run resumes
 * where the last one stopped.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.db.T
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.RunStatus

class SyncCropRotation: ABase(), ServerSync.SyncPart {

        init {
            Name = AgrohistoryApp.getStringRes(R.string.sync_croprotation_name)
        }

        override suspend fun run(ss: ServerSync): RunStatus {
            var l = ss.currentUser.getModifiedId(T.croprotation.toString())

            var rtypesCount = 0


            if (!ss.syncIsCancelled()) {
                var itemsList = ServerSync.webApi.getCropRotation(
                    l,
                    10000,
                    ss.currentUser.currentLayerId)

                while (!ss.syncIsCancelled() && itemsList.isNotEmpty()) {
                    // The cursor is advanced right after this insert, before any cancellation
                    // check, so a cancelled sync does not leave a stored page behind the saved
                    // cursor.
                    AppDb.instance.DAO().insertCropRotation(*itemsList.toTypedArray())
                    rtypesCount += itemsList.size
                    Log.i(TAG, "items: ${itemsList.size}")

                    val maxMId = itemsList.maxOf { it.modifiedId }

                    // The first page of a fresh sync, with cursor 0, uses setModifiedId; l then
                    // holds maxMId, so later pages update the stored value instead.
                    if (l == 0L)
                        ss.currentUser.setModifiedId(T.croprotation.toString(), maxMId)
                    else
                        ss.currentUser.updateModifiedId(T.croprotation.toString(), maxMId)
                    l = maxMId

                    if (ss.syncIsCancelled()) break

                    itemsList =
                        ServerSync.webApi
                            .getCropRotation(maxMId, 10000, ss.currentUser.currentLayerId)
                }
            }

            Log.i(TAG, "ins/upd: ${rtypesCount}")

            return RunStatus(0, 0)
        }

        companion object{
            val TAG = SyncCropRotation::class.simpleName
        }
}
