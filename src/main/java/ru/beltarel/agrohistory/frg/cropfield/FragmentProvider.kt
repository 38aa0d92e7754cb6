/*
 * Function object that always returns the fragment it was constructed with.
 */
package ru.beltarel.agrohistory.frg.cropfield

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
