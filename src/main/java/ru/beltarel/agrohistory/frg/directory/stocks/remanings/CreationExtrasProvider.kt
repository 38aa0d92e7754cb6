/*
 * Supplies CreationExtras for creating a view model, falling back to the owner's defaults and then
 * to CreationExtras.Empty.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

public class CreationExtrasProvider(private val extrasProducer: (() -> CreationExtras)?, private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    public override operator fun invoke(): CreationExtras {
        // The lazy owner is resolved only when no producer was given.
        return extrasProducer?.invoke()
            ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty
    }
}
