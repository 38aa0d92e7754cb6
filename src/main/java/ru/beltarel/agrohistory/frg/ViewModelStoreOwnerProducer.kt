/*
 * Adapts an untyped producer into one returning ViewModelStoreOwner; any other result, including
 * null, throws.
 */
package ru.beltarel.agrohistory.frg

import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreOwnerProducer(private val ownerProducer: Function0<*>) : Function0<ViewModelStoreOwner> {
    override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
}
