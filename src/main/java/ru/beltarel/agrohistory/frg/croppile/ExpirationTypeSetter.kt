/*
 * Stores the picked expiration type position into the view model.
 */
package ru.beltarel.agrohistory.frg.croppile

class ExpirationTypeSetter(private val vm: CropPileViewModel) : (Int) -> Unit {
    override fun invoke(selectedIndex: Int) {
        vm.expirationType = selectedIndex
    }
}
