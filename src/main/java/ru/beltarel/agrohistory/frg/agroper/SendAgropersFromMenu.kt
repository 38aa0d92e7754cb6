/*
 * Calls SyncAgroperations.sendNewAgropers and turns its outcome into a Boolean: true when it
 * returns and false when it throws any Exception, so the caller never sees the error.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.net.SyncAgroperations

suspend fun sendAgropersFromMenu(): Boolean {
    return try {
        SyncAgroperations.sendNewAgropers()
        // Throwables that are not Exceptions, such as Errors, are not caught and still reach the
        // caller.
        true
    } catch (e: Exception) {
        // Connection problems and cancellation are expected and not logged
        if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException) {
            e.printStackTrace()
        }
        false
    }
}
