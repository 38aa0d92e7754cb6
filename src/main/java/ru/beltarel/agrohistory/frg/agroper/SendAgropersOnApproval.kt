/*
 * Sends new agropers through SyncAgroperations and reports the result as a Boolean; a thrown
 * Exception gives false instead of propagating.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.net.SyncAgroperations

suspend fun sendAgropersOnApproval(): Boolean {
    return try {
        SyncAgroperations.sendNewAgropers()
        true
    } catch (e: Exception) {
        // Unknown host, stream reset and cancellation failures return false silently, while other
        // exceptions print a stack trace first.
        if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException) {
            e.printStackTrace()
        }
        false
    }
}
