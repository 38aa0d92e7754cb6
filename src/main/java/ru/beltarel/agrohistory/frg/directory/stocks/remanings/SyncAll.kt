/*
 * Sends new agroperations first and then runs a stock sync, returning true when both finish. Any
 * Exception is printed and gives false, and a failure in the first step skips the second.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncAgroperations
import ru.beltarel.agrohistory.net.SyncStocks

internal suspend fun syncAll() = try {
    SyncAgroperations.sendNewAgropers()
    SyncStocks().run(ServerSync.createForFutureExecution())
    true
} catch (ex: Exception) {
    ex.printStackTrace()
    false
}
