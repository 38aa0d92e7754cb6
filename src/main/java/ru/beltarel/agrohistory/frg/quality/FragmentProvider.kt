/*
 * Producer that returns the fragment it was constructed with on every call.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.fragment.app.Fragment

class FragmentProvider(
    private val fragment: Fragment,
) : () -> Fragment {

    override fun invoke(): Fragment {
        return fragment
    }
}
