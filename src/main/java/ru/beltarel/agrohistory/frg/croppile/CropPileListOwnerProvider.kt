/*
 * Wraps a ViewModelStoreOwner producer as a function object, calling it again on every invocation
 * without caching.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.lifecycle.ViewModelStoreOwner

class CropPileListOwnerProvider(
    private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner
{
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
