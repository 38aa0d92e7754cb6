/*
 * Opens the add-from-directory fragment for an inventory request, prefilled with the tapped
 * recommendation item. The item is first converted into an inventory request entry. Nothing
 * happens if no main activity is registered.
 */
package ru.beltarel.agrohistory.frg.agroper

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

internal class InventoryItemSelectedAction : (RecommendationInventoryItem) -> Unit {
  override fun invoke(item: RecommendationInventoryItem) {
    val mainActivity = AgrohistoryApp.mainActivity
    if (mainActivity != null) mainActivity.setCurrentFragment(AddItemFromDirFragment.newInstance("_inventoryRequest", item.toInventoryRequestItem(), true), true, null)
  }
}
