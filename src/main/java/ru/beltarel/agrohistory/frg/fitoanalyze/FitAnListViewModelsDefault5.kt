/*
 * Builds a factory producer that prefers the lazy owner's default view model factory and falls
 * back to this fragment's own default factory.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner

internal fun FitAnListFragment.fitAnListViewModelsDefault5(
    ownerDelegate: Lazy<ViewModelStoreOwner>
) = {
    ownerDelegate.value.let { owner ->
        owner as? HasDefaultViewModelProviderFactory
    }?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory
}
