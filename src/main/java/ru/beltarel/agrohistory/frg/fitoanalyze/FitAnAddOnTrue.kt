/*
 * Callback that opens the add screen only when passed true; false does nothing.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

internal class FitAnAddOnTrue(
    private val fragment: FitAnListFragment,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        if (!it) return
        fragment.showFitanAddFragment()
    }
}
