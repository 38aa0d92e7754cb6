/*
 * Returns the fragment given at construction, unchanged, on every call.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.fragment.app.Fragment

class CropPileListSelfProvider(
    private val thisViewModels: Fragment) : () -> Fragment
{
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
