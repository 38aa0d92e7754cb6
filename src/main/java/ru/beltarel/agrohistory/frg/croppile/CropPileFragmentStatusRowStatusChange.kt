/*
 * Selection handler that writes the chosen status index into the view model.
 */
package ru.beltarel.agrohistory.frg.croppile

internal class CropPileFragmentStatusRowStatusChange(
    private val model: CropPileViewModel
): (Int) -> Unit {

    override fun invoke(status: Int) {
        model.status = status
    }

}
