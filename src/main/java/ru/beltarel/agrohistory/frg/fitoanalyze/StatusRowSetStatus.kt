package ru.beltarel.agrohistory.frg.fitoanalyze

/**
 * When invoked, writes the status fixed at construction to the view model.
 */
internal class StatusRowSetStatus(private val vm: RecommendationViewModel, private val status: Int): (() -> Unit) {
    override fun invoke() {
        vm.status = status
    }
}
