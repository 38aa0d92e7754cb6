/*
 * Pushes locally changed stocks to the server, then pages through server stock changes ordered by
 * modification id. For each stock it refreshes fullness and remainings, then stores the page. run
 * loops until sync is cancelled or the server returns an empty page, and saves the "stock"
 * modifiedId mark after each page. A local stock whose non-empty externalId matches a received
 * stock with a different id has its consignments moved to the new id, then is deleted.
 */
package ru.beltarel.agrohistory.net

import android.util.Log
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.ABase
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.RemainingSend
import ru.beltarel.agrohistory.obj.RunStatus
import ru.beltarel.agrohistory.obj.Stock
import ru.beltarel.agrohistory.obj.SyncableObject

class SyncStocks : ABase(), ServerSync.SyncPart {
    init {
        Name = AgrohistoryApp.getStringRes(R.string.sync_stocks_name)
    }

    override suspend fun run(ss: ServerSync): RunStatus {
        // Running high-water mark: each page asks for changes after it, and it never decreases.
        var modifiedId = ss.currentUser.getModifiedId("stock")
        // Direct PATCH sending
        var newStocks = AppDb.getInstance().DAO().loadStocksForSync()
        ServerSync.sendSyncableObjects(Stock.serializer(), "v2/stocks", false, SyncableObject.HttpMethod.PATCH, SyncableObject.REQUEST_NO_ID, SyncableObject.REQUEST_ID_IN_PATH, *newStocks)

        while (!ss.syncIsCancelled()) {
            // Retrieve a list of Items from the server
            val startModifiedId = modifiedId
            // Requests at most 100 stocks modified after the mark.
            var stocks = ServerSync.webApi.getStocks(startModifiedId, 100)
            // Local stocks of the user in the selected layer, or in any of the user's layers when
            // no particular layer is selected; used as the fallback list and for externalId
            // matching.
            val existingStocks =
                    AppDb.getInstance().DAO().loadStocks(AgrohistoryApp.currentUser.userId)
                            .filter { existingStock ->
                                existingStock.layers.any { layerId ->
                                    if (AgrohistoryApp.currentUser.particularLayerSelected()) {
                                        AgrohistoryApp.currentUser.currentLayerId == layerId
                                    } else {
                                        AgrohistoryApp.currentUser.layers.map { it.layerId }.contains(layerId)
                                    }
                                }
                            }
            // With no server changes, the known local stocks still get their remainings refreshed
            // once before the empty-page break below.
            var checkStocks = stocks.ifEmpty { existingStocks }

            for (stock in checkStocks) {
                if (!stock.isDeleted) {
                    if (Stock.readingEnabled()) {
                        val fullness = ServerSync.webApi.getFullnessForStockByStockId(stock.id)
                        if (fullness.isNotEmpty())
                            AppDb.getInstance().DAO().upsertFullness(*fullness.toTypedArray())
                    }
                    // Remainings.
                    var newRemainings = AppDb.getInstance().DAO().loadRemainingForSync(stock.id)
                    // Each pending remaining is sent as its own one-element list and then marked
                    // with sync status 0.
                    for (remaining in newRemainings) {
                        ServerSync.webApi.updateRemainingsByStockId(stock.id, listOf(RemainingSend(remaining.stockItemId, remaining.quantity)))
                        remaining.setSyncStatus(0, null)
                    }
                    val existRemainings = AppDb.getInstance().DAO().loadRemainingByStockIdAsync(stock.id)
                    var remainings = ServerSync.webApi.getRemainingsByStockId(stock.id)
                    // Server rows are given this stock's id before they replace all local
                    // remainings of the stock.
                    remainings = remainings.map { it.copy(stockId = stock.id) }
                    if (existRemainings.isNotEmpty())
                        AppDb.getInstance().DAO().deleteRemaining(*existRemainings.toTypedArray())
                    AppDb.getInstance().DAO().upsertRemaining(*remainings.toTypedArray())
                }
            }

            // An empty page ends the loop, so the fallback pass runs only on the last iteration.
            if (ss.syncIsCancelled() || stocks.isEmpty())
                break
            val deletedStocks = stocks.filter { it.isDeleted }
            Log.i(TAG, "ins/upd: ${stocks.size}, del: ${deletedStocks.size}")
            // Deleted stocks are only counted for the log; all received stocks, deleted ones
            // included, are upserted.
            AppDb.getInstance().DAO().upsertStock(*stocks.toTypedArray())

            // Builds (old local id, new received id) pairs; e.g. local id 5 and received id 9 with
            // the same externalId give 5 to 9.
            val linkedStocks = existingStocks.mapNotNull { ds ->
                val newStock = stocks.find { ns -> !ds.externalId.isNullOrEmpty() && ds.externalId == ns.externalId && ds.id != ns.id }
                if (newStock != null) {
                    Log.w(TAG, "Existing stock ${ds.name} will be replaced due to the same ExternalId")
                    ds.id to newStock.id
                } else
                    null
            }

            linkedStocks.forEach { ls ->
                //move to new $externalId
                AppDb.getInstance().DAO().replaceConsignmentsStockFrom(ls.first, ls.second)
                AppDb.getInstance().DAO().replaceConsignmentsStockTo(ls.first, ls.second)
                AppDb.getInstance().DAO().deleteStockById(ls.first)
            }
            // Example: a mark of 40 with a page whose modifiedIds run from 41 to 57 advances the
            // mark to 57.
            stocks.forEach { if (it.modifiedId > modifiedId) modifiedId = it.modifiedId }

            // A start of 0 means no mark is stored yet, so it is set rather than updated.
            if (startModifiedId == 0L) {
                ss.currentUser.setModifiedId("stock", modifiedId)
            } else {
                ss.currentUser.updateModifiedId("stock", modifiedId)
            }

        }

        return RunStatus(0, 0)
    }

    companion object {
        val TAG: String = "SyncStocks"

        /**
         * Sends pending stocks with PATCH, gated by Stock's adding, editing and deleting settings;
         * no download or paging follows.
         */
        suspend fun sendNewStocks() {
            val newStocks = AppDb.getInstance().DAO().loadStocksForSync()
            ServerSync.sendSyncableObjects(Stock.serializer(), "v2/stocks", false, SyncableObject.HttpMethod.PATCH, 0, 1, Stock.addingEnabled(), Stock.editingEnabled(), Stock.deletingEnabled(), *newStocks)
        }
    }
}
