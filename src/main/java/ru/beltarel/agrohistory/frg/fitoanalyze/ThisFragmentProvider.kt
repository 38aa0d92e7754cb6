/*
 * Function object that returns the fragment it was built with on every call.
 */
package ru.beltarel.agrohistory.frg.fitoanalyze

import androidx.fragment.app.Fragment

internal class ThisFragmentProvider(
    private val thisViewModels: Fragment
) : () -> Fragment {
    override operator fun invoke(): Fragment = thisViewModels
}
