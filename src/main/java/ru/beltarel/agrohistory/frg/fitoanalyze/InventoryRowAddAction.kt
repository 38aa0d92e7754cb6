/*
 * Opens AddItemFromDirFragment for "_inventoryRequest" with no starting item as the main
 * activity's current fragment. It does nothing while no main activity is set.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment

internal object InventoryRowAddAction : (() -> Unit) {
    override fun invoke() {
        val fragment = AddItemFromDirFragment.newInstance("_inventoryRequest", null, true)
        AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
    }
}
