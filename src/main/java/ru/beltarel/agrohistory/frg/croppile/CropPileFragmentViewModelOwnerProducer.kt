/*
 * Forwards each call to the wrapped producer, so the owner is looked up on every invocation.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.lifecycle.ViewModelStoreOwner

internal class CropPileFragmentViewModelOwnerProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
): () -> ViewModelStoreOwner {

    override fun invoke() = ownerProducer()

}
