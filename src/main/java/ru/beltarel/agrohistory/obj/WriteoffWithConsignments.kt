package ru.beltarel.agrohistory.obj

import androidx.room.Embedded
import androidx.room.Relation

/**
 * Room loads consignments whose id equals the writeoff's id.
 */
data class WriteoffWithConsignments(
    @Embedded val writeoff: Writeoff,

    @Relation(
        parentColumn = "id",
        entityColumn = "id"
    )
    val consignments: List<Consignment>
)
