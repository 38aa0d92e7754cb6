/*
 * Returns the same fragment instance on every invocation, never a new one.
 */
package ru.beltarel.agrohistory.frg.agroper

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment = fragment

}
