/*
 * Returns the view model store of the lazy owner, creating that owner on the first call.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerDelegate: Lazy<ViewModelStoreOwner>): () -> ViewModelStore
{
    override fun invoke() = ownerDelegate.value.viewModelStore
}
