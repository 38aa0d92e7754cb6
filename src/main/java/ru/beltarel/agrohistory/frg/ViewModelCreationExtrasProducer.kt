/*
 * Resolves CreationExtras in order: the explicit producer's result, then the owner's default
 * extras, then CreationExtras.Empty.
 */
package ru.beltarel.agrohistory.frg

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelCreationExtrasProducer(
    private val extrasProducer: Function0<*>?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
    /**
     * A non-null producer result of another type throws here, and reading ownerDelegate.value
     * forces the lazy owner.
     */
    override fun invoke(): CreationExtras = extrasProducer?.invoke() as CreationExtras?
        ?: (ownerDelegate.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
