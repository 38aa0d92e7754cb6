/*
 * Click action that builds a DateDialog seeded with the model's start date, or today, and stores
 * the chosen date as the operation start.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import ru.beltarel.agrohistory.util.DateDialog
import java.time.LocalDate

class AgroperStartDateClick(
    private val fragment: RecommendationFragment,
    private val model: RecommendationViewModel
) : () -> Unit {
    override fun invoke() {
        DateDialog(
                fragment.context,
                model.operationStartDate ?: LocalDate.now(),
                { newDate ->
                    model.operationStartDate = newDate
                    // Pushes a later end forward: a start of day 12 over an end of day 9 sets the
                    // end to day 12, and a null end stays null.
                    model.operationEndDate?.let { opEndDate ->
                        if (newDate > opEndDate) {
                            model.operationEndDate = newDate
                        }
                    }
                })
    }
}
