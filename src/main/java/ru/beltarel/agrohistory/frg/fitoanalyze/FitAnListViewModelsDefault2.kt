/*
 * Wraps the given owner producer in a lambda that invokes it anew on each call.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.lifecycle.ViewModelStoreOwner

internal fun FitAnListFragment.fitAnListViewModelsDefault2(ownerProducer: () -> ViewModelStoreOwner) = { ownerProducer() }
