package ru.beltarel.agrohistory.frg.fitoanalyze

/**
 * Passes a new culture value unchanged to the view model's setCulture.
 */
internal class RecommendationScreenCultureChanged(private val vm: RecommendationViewModel) : ((String) -> Unit) {
    override fun invoke(value: String) {
        vm.setCulture(value)
    }
}
