/*
 * Calls the wrapped owner producer anew on each invocation and does not cache the owner it
 * returns.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner = ownerProducer()

}
