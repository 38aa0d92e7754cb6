/*
 * Producer that hands back the same fragment, fixed at construction, on every call.
 */
package ru.beltarel.agrohistory.frg.croppile

import androidx.fragment.app.Fragment

internal class CropPileFragmentViewModelFragmentProducer(
    private val thisViewModels: Fragment
): () -> Fragment {

    override fun invoke() = thisViewModels

}
