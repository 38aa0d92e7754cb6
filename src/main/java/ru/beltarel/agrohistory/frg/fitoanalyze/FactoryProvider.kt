/*
 * Picks the ViewModelProvider.Factory for a lazily resolved owner, preferring that owner's own
 * default factory.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

internal class FactoryProvider(
    private val thisViewModels: Fragment,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> ViewModelProvider.Factory {
    override operator fun invoke(): ViewModelProvider.Factory {
        val lazyOwner = owner.value
        return if (lazyOwner is HasDefaultViewModelProviderFactory) {
            lazyOwner.defaultViewModelProviderFactory
        } else {
            // An owner without a default factory falls back to the default factory of the fragment
            // passed in, so a factory is returned in both cases.
            thisViewModels.defaultViewModelProviderFactory
        }
    }
}
