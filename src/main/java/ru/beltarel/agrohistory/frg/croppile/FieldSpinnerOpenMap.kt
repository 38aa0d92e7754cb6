/*
 * Opens the map through the view model; posted to the main looper when the field changes.
 */
package ru.beltarel.agrohistory.frg.croppile

class FieldSpinnerOpenMap(private val vm: CropPileViewModel) : () -> Unit {
    override fun invoke() {
        vm.openMap()
    }
}
