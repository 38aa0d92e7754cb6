package ru.beltarel.agrohistory.frg.quality

import androidx.lifecycle.ViewModelStoreOwner

/** Ленивый провайдер владельца ViewModelStore, соответствующий `ownerProducer` в `viewModels`. */
class ViewModelStoreOwnerProvider(
    private val ownerProducer: () -> Any,
) : () -> ViewModelStoreOwner {

    /**
     * A producer returning a non-owner throws ClassCastException here.
     */
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer() as ViewModelStoreOwner
    }
}
