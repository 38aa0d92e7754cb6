/*
 * Returns the view model store of the lazily resolved owner; reading owner.value forces that owner
 * to be produced on first use.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Получение [ViewModelStore] текущего владельца.
 */
internal class DirectoryListVmStore(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }

}
