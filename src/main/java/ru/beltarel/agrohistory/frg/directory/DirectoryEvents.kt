package ru.beltarel.agrohistory.frg.directory

/**
 * Events of the directory screens and their parameters.
 */
object Events {
    object ShowStockOnMapNeeded
    object AddStockButtonClicked
    class EmptyParam
}

/**
 * Hands a directory screen event to its handler.
 */
object DirectoryEventBus {
    fun notifyDirectoryListener(event: Any, param: Any) {
        when (event) {
            Events.ShowStockOnMapNeeded -> ShowStocksOnMap()
            Events.AddStockButtonClicked -> OpenNewStockDetails()
        }
    }
}

internal val eventBus = DirectoryEventBus
