/*
 * Handles a new range start date the same way: store it, refresh the crop field filter or clear
 * the adapters, then reload.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.time.LocalDate
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment.AgroperListFragmentViewModel

internal class DateRangeStartListener(
    private val vm: AgroperListFragmentViewModel?,
    private val fragment: AgroperListFragment
): (LocalDate) -> Unit {
    override fun invoke(newDate: LocalDate) {
        vm?.dateStart = newDate
        if (vm?.filtersIsActive == true) {
            vm.addCropfieldFilter(fragment.viewLifecycleOwner, fragment::observeAgroperLiveData)
        } else {
            // Without active filters the adapters are emptied before the reload; with a null view
            // model every step is skipped.
            vm?.adapters?.clear()
        }
        vm?.reloadData(fragment::observeAgroperLiveData)
    }
}
