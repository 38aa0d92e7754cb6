/*
 * Supplies the CreationExtras for a view-model lookup, preferring an explicit producer, then the
 * owner's default extras, then an empty set.
 */
package ru.beltarel.agrohistory.frg.inventory

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class WriteoffAddFragmentCreationExtrasLambda(
    private val extrasProducer : (() -> CreationExtras)?,
    private val ownerDelegate : Lazy<ViewModelStoreOwner>)
    : () -> CreationExtras by {
    /**
     * The owner is read from its Lazy only when no producer is given.
     */
    extrasProducer?.invoke() ?: ownerDelegate.value.let {
        it as? HasDefaultViewModelProviderFactory
    }?.defaultViewModelCreationExtras ?: CreationExtras.Empty
}
