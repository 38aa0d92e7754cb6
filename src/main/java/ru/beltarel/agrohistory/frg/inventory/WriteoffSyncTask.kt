/*
 * Runs one writeoff sync with the server and reports true when it completes, false on any
 * exception; unknown-host, stream-reset and cancellation exceptions are not printed.
 */
package ru.beltarel.agrohistory.frg.inventory

import java.net.UnknownHostException
import java.util.concurrent.CancellationException

import okhttp3.internal.http2.StreamResetException

import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncWriteoffs

internal class WriteoffSyncTask {

    suspend operator fun invoke(): Boolean {
        return try {
            SyncWriteoffs().run(ServerSync.createForFutureExecution())
            true
        } catch (e: Exception) {
            if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException)
                e.printStackTrace()
            false
        }
    }

}
