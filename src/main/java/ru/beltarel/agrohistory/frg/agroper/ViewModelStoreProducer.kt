/*
 * Returns the owner's ViewModelStore; the first call forces the Lazy, and later calls reuse that
 * owner.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore = ownerDelegate.value.viewModelStore

}
