/*
 * Returns the ViewModelStore of the lazily resolved owner; the first call initializes the Lazy.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class OwnerStoreProvider(
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
    override fun invoke() = ownerDelegate.value.viewModelStore
}
