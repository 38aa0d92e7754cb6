/*
 * Sets the approval flag on one loaded writeoff, then syncs writeoffs with the server, returning
 * true only when both steps finish without an exception; failures become false instead of being
 * thrown.
 */
package ru.beltarel.agrohistory.frg.inventory

import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import okhttp3.internal.http2.StreamResetException

import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncWriteoffs

internal class WriteoffApprovedTask(
    private val isApproved: Boolean
) {

    suspend operator fun invoke(id: Any?): Boolean {
        return try {
            // A null or non-string id makes the cast throw, giving false; when no writeoff is
            // loaded the flag step is skipped and the sync still runs.
            AppDb.getInstance().DAO().loadSingleWriteoff(id as String)?.let { writeoff ->
                writeoff.setApproved(isApproved)
            }
            SyncWriteoffs().run(ServerSync.createForFutureExecution())
            true
        } catch (e: Exception) {
            if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException)
                e.printStackTrace()
            false
        }
    }

}
