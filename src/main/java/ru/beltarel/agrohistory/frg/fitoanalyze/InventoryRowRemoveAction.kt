/*
 * Deletes the given inventory item from the view model's list.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

internal class InventoryRowRemoveAction(private val vm: RecommendationViewModel) : ((RecommendationInventoryItem) -> Unit) {
    override fun invoke(it: RecommendationInventoryItem) {
        vm.inventories.remove(it)
        // Reassigning the same list runs the inventories setter after the in-place change.
        vm.inventories = vm.inventories
    }
}
