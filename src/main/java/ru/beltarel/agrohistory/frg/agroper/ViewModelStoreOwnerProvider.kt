/*
 * Casts the producer's result to ViewModelStoreOwner; a null or other result throws.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProvider(private val ownerProducer: () -> Any?): () -> ViewModelStoreOwner
{
    override fun invoke() = ownerProducer() as ViewModelStoreOwner
}
