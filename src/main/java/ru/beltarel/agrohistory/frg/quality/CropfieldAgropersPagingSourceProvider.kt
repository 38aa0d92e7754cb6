/*
 * Paging factory that runs the same status-1 agroper query for a cropfield as
 * CompletedAgropersPagingSourceProvider.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.paging.PagingSource
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Agroper

internal class CropfieldAgropersPagingSourceProvider(
    private val cropfieldId: String,
) : () -> PagingSource<Int, Agroper> {

    /**
     * Returns a new source on every call, as Paging requires after invalidation.
     */
    override fun invoke(): PagingSource<Int, Agroper> {
        return AppDb.getInstance().DAO()
            .loadAgropersForCropfieldByStatusAsyncPaged(cropfieldId, 1)
    }
}
