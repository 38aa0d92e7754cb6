/*
 * Supplies CreationExtras: a producer passed in takes priority, otherwise the lazily resolved
 * owner's default extras are used, or empty extras if the owner has no default factory.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val owner: Lazy<ViewModelStoreOwner>
) : () -> CreationExtras {
    override operator fun invoke(): CreationExtras {
        // Checking the producer first means owner.value is not forced when a producer is given.
        extrasProducer?.let {
            return it()
        }
        val lazyOwner = owner.value
        return if (lazyOwner is HasDefaultViewModelProviderFactory) {
            lazyOwner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
