/*
 * Supplies view-model creation extras: the given producer's result when one is passed, otherwise
 * the hosting activity's default extras.
 */
package ru.beltarel.agrohistory.frg.inventory

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras = extrasProducer?.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
}
