/*
 * Stores a picked range end date in the view model, then either refreshes the crop field filter or
 * clears the adapters, and reloads the list.
 */
package ru.beltarel.agrohistory.frg.agroper

import java.time.LocalDate
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment.AgroperListFragmentViewModel

internal class DateRangeEndListener(
    private val vm: AgroperListFragmentViewModel?,
    private val fragment: AgroperListFragment
): (LocalDate) -> Unit {
    override fun invoke(newDate: LocalDate) {
        vm?.dateEnd = newDate
        if (vm?.filtersIsActive == true) {
            // viewLifecycleOwner throws when the fragment has no view, so this branch needs a live
            // view.
            vm.addCropfieldFilter(fragment.viewLifecycleOwner, fragment::observeAgroperLiveData)
        } else {
            vm?.adapters?.clear()
        }
        vm?.reloadData(fragment::observeAgroperLiveData)
    }
}
