/*
 * Room join-table row that links one Writeoff to one Consignment, so each side can relate to many
 * of the other; the composite primary key lets each pair be stored only once.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.ForeignKey
import androidx.room.Index

/**
 * Deleting a parent Writeoff or Consignment also removes its link rows, and each foreign-key
 * column has its own index for lookups and cascades from either side.
 */
@Entity(tableName = "writeoff_consignment_cross_ref", primaryKeys = ["writeoff_id", "consignment_id"], foreignKeys = [ForeignKey(entity = Consignment::class, parentColumns = ["cons_id"], childColumns = ["consignment_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = Writeoff::class, parentColumns = ["id"], childColumns = ["writeoff_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["consignment_id"], name = "idx_writeoff_consignment_cross_ref_consignment_id"), Index(value = ["writeoff_id"], name = "idx_writeoff_consignment_cross_ref_writeoff_id")])
data class WriteoffConsignment(
    @JvmField @ColumnInfo(name = "writeoff_id") val writeoffId: String,
    @JvmField @ColumnInfo(name = "consignment_id") val consignmentId: String,
)
