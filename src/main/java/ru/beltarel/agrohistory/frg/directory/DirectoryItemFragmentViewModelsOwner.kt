/*
 * Owner producer that always returns the fragment it was built with.
 */
package ru.beltarel.agrohistory.frg.directory

import androidx.fragment.app.Fragment

    class DirectoryItemFragmentViewModelsOwner(
        private val fragment: Fragment,
    ) : () -> Fragment {
        override fun invoke(): Fragment = fragment
    }
