/*
 * Yields the ViewModelStore of the lazily resolved owner; the first call forces the owner to
 * resolve.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class CropPileListViewModelStoreProvider(
    val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
