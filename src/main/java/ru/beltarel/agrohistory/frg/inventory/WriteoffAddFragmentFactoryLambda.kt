/*
 * Picks the view-model factory: the owner's default factory when the owner provides one, otherwise
 * the given fragment's own default factory.
 */
package ru.beltarel.agrohistory.frg.inventory

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class WriteoffAddFragmentFactoryLambda(
    private val thisViewModels : Fragment,
    private val ownerDelegate : Lazy<ViewModelStoreOwner>)
    : () -> ViewModelProvider.Factory by {
    ownerDelegate.value.let {
        // An owner that is not a HasDefaultViewModelProviderFactory yields null here, which
        // selects the fragment fallback.
        it as? HasDefaultViewModelProviderFactory
    }?.defaultViewModelProviderFactory ?: thisViewModels.defaultViewModelProviderFactory
}
