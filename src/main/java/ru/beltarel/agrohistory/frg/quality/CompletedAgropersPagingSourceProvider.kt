/*
 * Paging factory that opens a new database-backed source of agropers for one cropfield with status
 * 1.
 */
package ru.beltarel.agrohistory.frg.quality

import androidx.paging.PagingSource
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.obj.Agroper

internal class CompletedAgropersPagingSourceProvider(
    private val cropfieldId: String,
) : () -> PagingSource<Int, Agroper> {

    /**
     * Each call builds a fresh source, because Paging cannot reuse an invalidated one.
     */
    override fun invoke(): PagingSource<Int, Agroper> {
        return AppDb.getInstance().DAO().loadAgropersForCropfieldByStatusAsyncPaged(cropfieldId, 1)
    }
}
