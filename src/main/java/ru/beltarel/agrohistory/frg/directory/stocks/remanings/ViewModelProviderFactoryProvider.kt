/*
 * Picks the view-model factory: the owner's default factory when the owner offers one, otherwise
 * the fragment's own default factory.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

public class ViewModelProviderFactoryProvider(private val fragment: Fragment, private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    public override operator fun invoke(): ViewModelProvider.Factory {
        // Reading owner.value here forces the lazy owner on each call.
        return (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: fragment.defaultViewModelProviderFactory
    }
}
