/*
 * Pairs one culture with its style record in a single value.
 */
package ru.beltarel.agrohistory.obj

data class CultureItemWithStyle(
    val culture: CultureItem,
    val style: CultureStyleItem
)
