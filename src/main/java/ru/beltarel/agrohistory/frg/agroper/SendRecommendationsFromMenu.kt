/*
 * Sends new recommendations with SyncRecommendations.sendNewRecommendations and reports success as
 * a Boolean; any Exception is caught and becomes false.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.net.SyncRecommendations

suspend fun sendRecommendationsFromMenu(): Boolean {
    return try {
        SyncRecommendations.sendNewRecommendations()
        true
    } catch (e: Exception) {
        // Unknown host, stream reset and cancellation exceptions are swallowed without output; any
        // other Exception prints its stack trace.
        if (e !is UnknownHostException && e !is StreamResetException && e !is CancellationException) {
            e.printStackTrace()
        }
        false
    }
}
