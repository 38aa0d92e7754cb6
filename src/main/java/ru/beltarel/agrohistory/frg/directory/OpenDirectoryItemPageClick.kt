/*
 * Click handler that, when invoked, asks the view model to open the captured item's page by its
 * id.
 */
package ru.beltarel.agrohistory.frg.directory

import ru.beltarel.agrohistory.obj.DirectoryItemFull

private class OpenDirectoryItemPageClick(private val vm: DirectoryListViewModel, private val item : DirectoryItemFull) : () -> Unit {
    override fun invoke() {
        vm.openDirectoryItemPage(item.itemId)
    }
}
