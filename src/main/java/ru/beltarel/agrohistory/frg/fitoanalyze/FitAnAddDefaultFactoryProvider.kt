/*
 * Supplies a ViewModelProvider.Factory as a function object, choosing at call time between the
 * lazily resolved owner's default factory and the fragment's.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.Lazy

// Uses the owner's default factory if it has one, otherwise the fragment's.
class FitAnAddDefaultFactoryProvider(val fragment: Fragment, val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        // Reading value forces the lazy owner on the first invoke; the chosen factory is not
        // cached, so each call checks the owner again.
        val ownerProducer = ownerDelegate.value
        return if (ownerProducer is HasDefaultViewModelProviderFactory) {
            ownerProducer.defaultViewModelProviderFactory
        } else {
            fragment.defaultViewModelProviderFactory
        }
    }
}
