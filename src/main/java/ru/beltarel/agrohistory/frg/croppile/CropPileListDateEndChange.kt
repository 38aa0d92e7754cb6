/*
 * Stores a newly picked end date on the view model, then reloads the list tied to the fragment's
 * view lifecycle.
 */
package ru.beltarel.agrohistory.frg.croppile

import java.time.LocalDate

internal class CropPileListDateEndChange(
    val vm: CropPileListViewModel,
    val listFragment: CropPileListFragment
) : (LocalDate) -> Unit {
    override fun invoke(newVal: LocalDate) {
        vm.dateEnd = newVal
        // The reload runs after the assignment, so it sees the new end date.
        vm.loadData(listFragment.viewLifecycleOwner)
    }
}
