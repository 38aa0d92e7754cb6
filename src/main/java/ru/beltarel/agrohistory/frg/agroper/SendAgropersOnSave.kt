/*
 * Sends new agropers with SyncAgroperations and returns true on success or false on any Exception.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.net.SyncAgroperations

suspend fun sendAgropersOnSave(): Boolean {
    return try {
        SyncAgroperations.sendNewAgropers()
        true
    } catch (e: Exception) {
        // Only exceptions outside the three listed types print a stack trace; every caught case
        // ends in false.
        if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException) {
            e.printStackTrace()
        }
        false
    }
}
