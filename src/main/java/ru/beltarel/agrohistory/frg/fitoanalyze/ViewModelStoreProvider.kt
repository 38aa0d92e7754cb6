/*
 * Returns the lazily resolved owner's ViewModelStore; the owner is resolved only on the first
 * invoke.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelStore {
    override operator fun invoke(): ViewModelStore = owner.value.viewModelStore
}
