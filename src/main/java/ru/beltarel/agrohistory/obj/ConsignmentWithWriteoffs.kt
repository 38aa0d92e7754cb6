/*
 * Loads a consignment together with its writeoffs through the WriteoffConsignment junction table,
 * and exposes only the writeoffs whose sync status passes a flag filter.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class ConsignmentWithWriteoffs(
        @Embedded val consignment: Consignment,
        @Relation(parentColumn = "cons_id", entityColumn = "id",
            associateBy = Junction(WriteoffConsignment::class, parentColumn = "consignment_id", entityColumn = "writeoff_id"))
        private val writeoffs: List<WriteoffVisualData>
    ){
    /**
     * Builds a new list on every read. For example, a status of 5 has the 4 flag and is dropped,
     * while a status of 1 is kept.
     */
    val actualWriteoffs: List<WriteoffVisualData> get() {
        val result = mutableListOf<WriteoffVisualData>()
        for (wo in writeoffs) {
            // skip writeoffs whose sync status has bit 4 set
            if ((wo.syncStatus and 4) == 0)
                result.add(wo)
        }
        return result
    }
}
