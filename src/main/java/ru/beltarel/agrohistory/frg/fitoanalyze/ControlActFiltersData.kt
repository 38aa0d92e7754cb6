/*
 * Immutable value pairing an optional layerId with a required userId, compared by value.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

data class ControlActFiltersData(
    val layerId: String?,
    val userId: String
)
