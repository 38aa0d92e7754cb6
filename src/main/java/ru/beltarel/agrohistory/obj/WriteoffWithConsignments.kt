package ru.beltarel.agrohistory.obj

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

/**
 * Room loads the consignments attached to the writeoff through writeoff_consignment_cross_ref.
 */
data class WriteoffWithConsignments(
    @Embedded val writeoff: Writeoff,

    @Relation(
        parentColumn = "id",
        entityColumn = "cons_id",
        associateBy = Junction(WriteoffConsignment::class, parentColumn = "writeoff_id", entityColumn = "consignment_id")
    )
    val consignments: List<Consignment>
)
