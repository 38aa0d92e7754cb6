/*
 * Resolves CreationExtras for a viewModels delegate. It uses the caller's producer first and falls
 * back to defaults from the owner.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** Ленивый провайдер CreationExtras, соответствующий `extrasProducer` в `viewModels`. */
class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // If the producer is missing or returns null, the code falls through to the owner.
        val result = extrasProducer?.invoke()
        if (result != null) return result
        // The lazy owner is resolved only here, after the producer has failed.
        val owner = ownerDelegate.value
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            // An owner without a default factory yields empty extras.
            CreationExtras.Empty
        }
    }
}
