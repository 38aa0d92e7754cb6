/*
 * Chooses the ViewModelProvider.Factory for a view model: the owner's default factory when the
 * owner supplies one, otherwise the fragment's own default factory.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class CropPileFragmentFactoryProvider(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // The safe cast gives null for owners without a default factory, and that null selects the
        // fragment fallback.
        return (ownerDelegate.value as? HasDefaultViewModelProviderFactory)
            ?.defaultViewModelProviderFactory
            ?: thisViewModels.defaultViewModelProviderFactory
    }
}
