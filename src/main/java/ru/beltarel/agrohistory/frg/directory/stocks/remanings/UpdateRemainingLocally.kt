/*
 * Writes an edited quantity for the fragment's current stock item into the local database and
 * queues syncRemainingStock to upload it. When no local remaining matches the stock and item ids,
 * nothing is stored or queued.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.BackgroundSyncer

internal fun updateRemainingLocally(stockId: String, fragment: EditRemainingFragment, newVal: Double) {
    val dao = AppDb.instance.DAO()
    val stockItemId = fragment._remItem?.stockItemId ?: ""
    val remaining = dao.loadSingleRemaining(stockId, stockItemId)
    if (remaining != null) {
        // Store the new quantity locally, then send it to the server in the background
        AppDb.instance.DAO().upsertRemaining(
            remaining.copy(
                quantity = newVal,
                syncStatus = if (newVal == 0.0) {
                    // A zero quantity is marked with status 2 and any other value with status 4;
                    // syncRemainingStock deletes or resets the row once the server accepts it.
                    2
                } else {
                    4
                }
            )
        )
        BackgroundSyncer.enqueueSync({ syncRemainingStock(stockId, fragment, newVal, remaining) }, "sync_remaining", null, 10)
    }
}
