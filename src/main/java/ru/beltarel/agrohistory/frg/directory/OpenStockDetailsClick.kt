/*
 * Click handler that asks the view model to open stock details for the captured stock's id.
 */
package ru.beltarel.agrohistory.frg.directory

import ru.beltarel.agrohistory.obj.Stock

private class OpenStockDetailsClick(private val vm: DirectoryListViewModel, private val item : Stock) : () -> Unit {
    override fun invoke() {
        vm.openStockDetails(item.itemId)
    }
}
