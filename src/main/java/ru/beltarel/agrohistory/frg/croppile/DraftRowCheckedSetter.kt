/*
 * Stores each checkbox tick into the view model's isDraft flag.
 */
package ru.beltarel.agrohistory.frg.croppile

class DraftRowCheckedSetter(private val vm: CropPileViewModel) :
    (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        vm.isDraft = newValue
    }
}
