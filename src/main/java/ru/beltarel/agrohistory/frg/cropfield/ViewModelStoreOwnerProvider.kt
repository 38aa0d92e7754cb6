/*
 * Wraps an owner producer as a function object; each call invokes the producer again.
 */
package ru.beltarel.agrohistory.frg.cropfield

import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreOwnerProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
