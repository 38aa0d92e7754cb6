/*
 * Toggles the list fragment's filter panel from a menu item: hiding also clears the filters and
 * the remembered filter index, while showing rebuilds them first. Either way the view model gets
 * the new state and the list is reloaded and redisplayed.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import android.view.MenuItem

import ru.beltarel.agrohistory.R

internal class FilterMenuToggle(
    private val fragment: FitAnListFragment,
    private val item: MenuItem,
) {
    suspend operator fun invoke() {
        if (fragment.filters?.isActive() == true) {
            fragment.filters?.hide()
            fragment.filters?.clear()
            item.setIcon(R.drawable.ic_filter_off)
            fragment.vm.lastSelectedFilterIndex = null
        } else {
            fragment.createFilters()
            fragment.filters?.show()
            item.setIcon(R.drawable.ic_filter_on)
        }
        // Read back from the filters rather than assumed, so null filters record false.
        fragment.vm.filtersAreActive = fragment.filters?.isActive() == true
        fragment.vm.pagedLiveData()?.removeObservers(fragment.viewLifecycleOwner)
        fragment.vm.fitansLiveData?.removeObservers(fragment.viewLifecycleOwner)
        fragment.vm.loadData(false)
        fragment.displayFitans()
    }
}
