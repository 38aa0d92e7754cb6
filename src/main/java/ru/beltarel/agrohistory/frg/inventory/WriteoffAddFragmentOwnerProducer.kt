/*
 * Wraps an owner-producing function and passes each call straight to it.
 */
package ru.beltarel.agrohistory.frg.inventory

import androidx.lifecycle.ViewModelStoreOwner

internal class WriteoffAddFragmentOwnerProducer(private val ownerProducer : () -> ViewModelStoreOwner)
    : () -> ViewModelStoreOwner by ownerProducer
