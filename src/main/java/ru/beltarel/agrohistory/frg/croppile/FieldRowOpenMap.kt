/*
 * Asks the view model to open the map when invoked.
 */
package ru.beltarel.agrohistory.frg.croppile

class FieldRowOpenMap(private val vm: CropPileViewModel) : () -> Unit {
    override fun invoke() {
        vm.openMap()
    }
}
