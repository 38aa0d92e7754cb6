/*
 * Lets the user pick the operation end date in a dialog that starts at the current end date or
 * today.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import java.time.LocalDate
import ru.beltarel.agrohistory.util.DateDialog

internal class AgroperEndDatePicker(
    val fragment: RecommendationFragment,
    val vm: RecommendationViewModel
) : Function0<Unit> {

    override fun invoke() {
        DateDialog(fragment.context, vm.operationEndDate ?: LocalDate.now()) {
            vm.operationEndDate = it
            // A start date after the new end date is moved to it.
            if (vm.operationStartDate?.isAfter(it) == true) {
                vm.operationStartDate = it
            }
        }
    }
}
