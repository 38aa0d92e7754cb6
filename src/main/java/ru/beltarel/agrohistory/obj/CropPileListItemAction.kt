/*
 * Binds one CropPile to a click callback, as a function that takes no arguments.
 */
package ru.beltarel.agrohistory.obj

internal class CropPileListItemAction(private val onItemClicked : (CropPile) -> Unit, private val cropPile: CropPile) : () -> Unit {
    override fun invoke() {
        onItemClicked(cropPile)
    }
}
