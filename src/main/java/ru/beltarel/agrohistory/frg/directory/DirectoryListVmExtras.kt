/*
 * Supplies creation extras for the view model. An explicit producer wins; otherwise it uses the
 * owner's default extras when the owner offers them, and empty extras as a last resort.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Подготовка [CreationExtras] для [DirectoryListViewModel].
 */
internal class DirectoryListVmExtras(private val extrasProducer: (() -> CreationExtras)?, private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        // The lazy owner is resolved here only when no producer was given.
        return extrasProducer?.invoke() ?: (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
    }

}
