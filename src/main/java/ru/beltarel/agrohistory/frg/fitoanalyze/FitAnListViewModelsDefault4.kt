/*
 * Builds an extras producer: when a producer is given its result is used; otherwise the owner's
 * default creation extras if it has a default factory, else empty extras.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal fun FitAnListFragment.fitAnListViewModelsDefault4(extrasProducer: (() -> CreationExtras)?, ownerDelegate: Lazy<ViewModelStoreOwner>) =
    { extrasProducer?.invoke() ?: ownerDelegate.value.let { owner -> owner as? HasDefaultViewModelProviderFactory }?.defaultViewModelCreationExtras ?: CreationExtras.Empty }
