/*
 * Reads the ViewModelStore from a lazily resolved owner. The first call starts the Lazy, and later
 * calls reuse that owner.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class CropPileFragmentViewModelStoreProducer(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
): () -> ViewModelStore {

    override fun invoke() = ownerDelegate.value.viewModelStore

}
