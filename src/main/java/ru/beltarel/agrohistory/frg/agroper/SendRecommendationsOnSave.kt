/*
 * Sends new recommendations through SyncRecommendations and returns true on success or false if
 * any Exception is thrown.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.net.SyncRecommendations

suspend fun sendRecommendationsOnSave(): Boolean {
    return try {
        SyncRecommendations.sendNewRecommendations()
        true
    } catch (e: Exception) {
        // Known connection and cancellation failures stay silent; every other Exception prints a
        // stack trace before false is returned.
        if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException) {
            e.printStackTrace()
        }
        false
    }
}
