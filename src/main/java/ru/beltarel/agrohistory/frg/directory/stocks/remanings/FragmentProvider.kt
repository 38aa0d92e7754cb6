/*
 * Wraps a fixed fragment as a function that returns that same instance on each call.
 */
package ru.beltarel.agrohistory.frg.directory.stocks.remanings

import androidx.fragment.app.Fragment

public class FragmentProvider(private val fragment: Fragment) : () -> Fragment {
    public override operator fun invoke(): Fragment {
        return fragment
    }
}
