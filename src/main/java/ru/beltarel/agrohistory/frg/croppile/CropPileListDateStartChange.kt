/*
 * Stores a newly picked start date on the view model, then reloads the list tied to the fragment's
 * view lifecycle.
 */
package ru.beltarel.agrohistory.frg.croppile

import java.time.LocalDate

internal class CropPileListDateStartChange(
    val vm: CropPileListViewModel,
    val listFragment: CropPileListFragment
) : (LocalDate) -> Unit {
    override fun invoke(newVal: LocalDate) {
        vm.dateStart = newVal
        // The reload runs after the assignment, so it sees the new start date.
        vm.loadData(listFragment.viewLifecycleOwner)
    }
}
