/*
 * Suspends while the fragment's view model reloads its data, passing true.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

internal suspend fun FitAnListFragment.fitAnListRefreshDate() {
    vm.loadData(true)
}
