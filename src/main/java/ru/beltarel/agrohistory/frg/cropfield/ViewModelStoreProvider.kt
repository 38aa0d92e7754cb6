/*
 * Returns the ViewModelStore of the lazily resolved owner, initializing that owner on the first
 * call.
 */
package ru.beltarel.agrohistory.frg.cropfield

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
