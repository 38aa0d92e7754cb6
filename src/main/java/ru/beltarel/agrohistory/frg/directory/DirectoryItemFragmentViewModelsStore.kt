/*
 * Returns the view model store of the lazily resolved owner, which is resolved on the first call.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

    class DirectoryItemFragmentViewModelsStore(
        private val owner: Lazy<ViewModelStoreOwner>,
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore = owner.value.viewModelStore
    }
