/*
 * Takes a picker result and wraps it in a RecommendationInventoryItem tied to the current
 * recommendation. It then inserts or replaces that item in the view model's inventories, matched
 * by id.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.os.Bundle
import ru.beltarel.agrohistory.obj.InventoryRequestItem
import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

@Suppress("FunctionName")
internal class InventoryRowResultHandler(private val vm: RecommendationViewModel): (String?, Bundle) -> Unit {
    override fun invoke(requestKey: String?, bundle: Bundle) {
        // The cast throws if the bundle holds no InventoryRequestItem under "result".
        val result: InventoryRequestItem = bundle.getSerializable("result") as InventoryRequestItem
        val recInventory = RecommendationInventoryItem(result)
        recInventory.recommendationId = vm.recommendation.id
        val index = vm.inventories.indexOfFirst { it.id == recInventory.id }
        // A matching id replaces the entry at its old position, and anything else is appended.
        if (index != -1) {
            vm.inventories[index] = recInventory
        } else {
            vm.inventories.add(recInventory)
        }
        vm.inventories = vm.inventories
    }
}
