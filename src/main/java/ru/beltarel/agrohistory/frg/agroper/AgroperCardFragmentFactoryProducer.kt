/*
 * Supplies the ViewModelProvider.Factory to use for a lazily resolved ViewModelStoreOwner, as a
 * factory-producer function.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

class AgroperCardFragmentFactoryProducer(private val fragment: Fragment, private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value resolves the lazy owner at this point, so invoke must only run once that
        // owner is available.
        val owner = ownerDelegate.value
        // Prefer the owner's default factory, fall back to the fragment's one
        return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
            ?: fragment.defaultViewModelProviderFactory
    }

}
