/*
 * Resolves the ViewModel factory for a viewModels delegate from the lazily created owner.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/** Ленивый провайдер ViewModelProvider.Factory, соответствующий `factoryProducer` в `viewModels`. */
class ViewModelFactoryProvider(
    private val fragment: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val owner = ownerDelegate.value
        // An owner without its own default factory falls back to the fragment's default factory.
        // For example, a plain ViewModelStoreOwner uses the fragment's factory.
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }
}
