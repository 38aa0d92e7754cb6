/*
 * Wraps an owner-producing function, and each call runs the producer again rather than storing its
 * result.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.lifecycle.ViewModelStoreOwner

public class OwnerProvider(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {
    public override operator fun invoke(): ViewModelStoreOwner {
        return ownerProducer()
    }
}
