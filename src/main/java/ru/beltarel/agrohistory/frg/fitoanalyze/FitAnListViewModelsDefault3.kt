/*
 * Builds a lambda reading the view model store of the lazy owner, which is resolved on first call.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.ViewModelStoreOwner

internal fun FitAnListFragment.fitAnListViewModelsDefault3(ownerDelegate: Lazy<ViewModelStoreOwner>) =
    { ownerDelegate.value.viewModelStore }
