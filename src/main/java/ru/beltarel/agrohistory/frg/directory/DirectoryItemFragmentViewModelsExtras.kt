/*
 * Resolves creation extras for a view model. An explicit producer's result wins. When the producer
 * is absent or returns null, the lazily resolved owner supplies its default extras if it offers
 * them, and empty extras otherwise.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.ViewModelStoreOwner

    class DirectoryItemFragmentViewModelsExtras(
        private val extrasProducer: (() -> CreationExtras?)?,
        private val owner: Lazy<ViewModelStoreOwner>,
    ) : () -> CreationExtras {
        override fun invoke(): CreationExtras = extrasProducer?.invoke() ?: owner.value.let { owner ->
            if (owner is HasDefaultViewModelProviderFactory) {
                owner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
        }
    }
