/*
 * Wraps an owner-producing lambda as a Function0, calling it anew on each invocation.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.ViewModelStoreOwner

class OwnerProducerWrapper(
    private val ownerProducer: () -> ViewModelStoreOwner
) : Function0<ViewModelStoreOwner> {
    override fun invoke() = ownerProducer()
}
