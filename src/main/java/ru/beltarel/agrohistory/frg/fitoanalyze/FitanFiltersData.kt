/*
 * Immutable pair of feature and user ids, compared by value.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

data class FitanFiltersData(
    val featureId: String,
    val userId: String,
)
