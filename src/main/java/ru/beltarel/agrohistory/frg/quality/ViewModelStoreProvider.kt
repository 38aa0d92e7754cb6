/*
 * Yields the ViewModelStore of a lazily resolved owner.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/** Ленивый провайдер ViewModelStore для `viewModels`. */
class ViewModelStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // Reading value forces the owner's creation on the first call.
        return ownerDelegate.value.viewModelStore
    }
}
