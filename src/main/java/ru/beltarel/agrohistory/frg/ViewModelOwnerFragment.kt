/*
 * Wraps a fragment as a function object that returns it.
 */
package ru.beltarel.agrohistory.frg

import androidx.fragment.app.Fragment

class ViewModelOwnerFragment(private val fragment: Fragment) : Function0<Fragment> { override fun invoke() = fragment }
