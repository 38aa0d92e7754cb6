/*
 * Returns the ViewModelStore of the lazily resolved owner, resolving the owner on the first call.
 */
package ru.beltarel.agrohistory.frg.inventory

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class WriteoffAddFragmentViewModelStoreLambda(private val ownerDelegate : Lazy<ViewModelStoreOwner>)
    : () -> ViewModelStore by { ownerDelegate.value.viewModelStore }
