/*
 * Sends one new remaining quantity for a stock item to the server and then updates the local row
 * to match. After a successful response, a zero quantity deletes the local remaining, and any
 * other value sets its sync status to 0. The result only tells whether the request went through
 * without an exception, not whether the server accepted it.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import android.util.Log
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import okhttp3.internal.http2.StreamResetException
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.obj.Remaining
import ru.beltarel.agrohistory.obj.RemainingSend

internal suspend fun syncRemainingStock(stockId: String, fragment: EditRemainingFragment, newVal: Double, remaining: Remaining)
    : Boolean = try {
        val resp = ServerSync.webApi.updateRemainingsByStockId(
            stockId,
            listOf(RemainingSend(fragment._remItem?.stockItemId ?: "", newVal))
        )
        if (resp.isSuccessful) {
            if (newVal == 0.0) {
                AppDb.instance.DAO().deleteRemainingById(remaining.id)
            } else {
                remaining.setSyncStatus(0, null)
            }
        } else {
            Log.w("ServerSync", "sent ${Remaining::class.simpleName}: server returned error \"$resp\"")
        }
        // An error response is only logged and still returns true.
        true
    } catch (ex: Exception) {
        // Unknown host, stream reset and cancellation exceptions are not printed, but every caught
        // exception returns false.
        if (ex !is UnknownHostException && ex !is StreamResetException && ex !is CancellationException) {
            ex.printStackTrace()
        }

        false
    }
