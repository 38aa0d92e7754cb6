/*
 * Opens the add-from-directory fragment for an inventory request with no preset item. Nothing
 * happens if no main activity is registered.
 */
package ru.beltarel.agrohistory.frg.agroper

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.AddItemFromDirFragment

internal class OpenInventoryRequestAction : () -> Unit {
  override fun invoke() {
    val fragment = AddItemFromDirFragment.newInstance("_inventoryRequest", null, true)
    val mainActivity = AgrohistoryApp.mainActivity
    if (mainActivity != null) mainActivity.setCurrentFragment(fragment, true, null)
  }
}
