/*
 * Pushes each PagingData emission into the fragment's completed-agropers adapter.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.paging.PagingData
import ru.beltarel.agrohistory.obj.Agroper

internal class CompletedAgropersSubmitter(
    private val fragment: QualityEvaluationAddFragment,
) : (PagingData<Agroper>) -> Unit {

    override fun invoke(data: PagingData<Agroper>) {
        // Binding to the view lifecycle stops the submission when the fragment's view is
        // destroyed.
        fragment.completedAgropersAdapter.submitData(fragment.viewLifecycleOwner.lifecycle, data)
    }
}
