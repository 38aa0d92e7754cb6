/*
 * Suspending step that only asks the list fragment to create its filters.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

internal class ObserveUnfilteredFirst(
    private val fragment: FitAnListFragment,
) {
    suspend operator fun invoke() {
        fragment.createFilters()
    }
}
