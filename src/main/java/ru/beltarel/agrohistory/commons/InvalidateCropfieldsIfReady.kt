/*
 * Invalidates the map manager's cropfields only once AgrohistoryApp reports it ready, and
 * otherwise does nothing.
 */
package ru.beltarel.agrohistory.commons

import ru.beltarel.agrohistory.AgrohistoryApp

fun invalidateCropfieldsIfReady() {
    if (AgrohistoryApp.mapManagerIsReady())
        AgrohistoryApp.mapManager.invalidateCropfields()
}
