/*
 * Returns the view-model store of the lazily resolved owner, which resolves that owner on the
 * first call.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

public class ViewModelStoreProvider(private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {
    public override operator fun invoke(): ViewModelStore {
        return owner.value.viewModelStore
    }
}
