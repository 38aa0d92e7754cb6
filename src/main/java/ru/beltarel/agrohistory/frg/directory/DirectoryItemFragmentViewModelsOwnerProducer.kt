/*
 * Adapts an untyped producer so it returns a ViewModelStoreOwner; any other result type throws
 * ClassCastException at the cast.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.ViewModelStoreOwner

    class DirectoryItemFragmentViewModelsOwnerProducer(
        private val ownerProducer: Function0<*>,
    ) : () -> ViewModelStoreOwner {
        override fun invoke(): ViewModelStoreOwner = ownerProducer() as ViewModelStoreOwner
    }
