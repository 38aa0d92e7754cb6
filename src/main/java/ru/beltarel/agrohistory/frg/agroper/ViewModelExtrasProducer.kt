/*
 * Supplies CreationExtras for building a ViewModel from an optional explicit producer or the
 * defaults of a lazily resolved store owner.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {

    // Explicit extras first, then the owner's defaults, then empty extras
    override fun invoke(): CreationExtras =
        extrasProducer?.invoke() ?:
        (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?:
        CreationExtras.Empty

}
