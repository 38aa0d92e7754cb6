/*
 * Wraps an owner-producing function, so the owner is obtained only when invoked, with each call
 * delegating to ownerProducer.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.lifecycle.ViewModelStoreOwner

/**
 * Владелец [ViewModelStore] для списка справочника.
 */
internal class DirectoryListVmOwner(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }

}
