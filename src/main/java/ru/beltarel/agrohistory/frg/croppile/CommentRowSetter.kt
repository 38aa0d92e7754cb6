/*
 * Forwards each edited comment string into the view model's comment property.
 */
package ru.beltarel.agrohistory.frg.croppile

class CommentRowSetter(private val vm: CropPileViewModel) : (String) -> Unit {
    override fun invoke(newValue: String) {
        vm.comment = newValue
    }
}
