/*
 * Opens the same picker as InventoryRowAddAction, seeded with the given row converted to an
 * inventory request item. It does nothing while no main activity is set.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment
import ru.beltarel.agrohistory.obj.RecommendationInventoryItem

internal object InventoryRowEditAction : ((RecommendationInventoryItem) -> Unit) {
    override fun invoke(it: RecommendationInventoryItem) {
        AgrohistoryApp.mainActivity?.setCurrentFragment(AddItemFromDirFragment.newInstance("_inventoryRequest", it.toInventoryRequestItem(), true), true, null)
    }
}
