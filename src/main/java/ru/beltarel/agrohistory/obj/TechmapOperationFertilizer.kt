/*
 * Room and kotlinx-serialization entity that links a fertilizer, by its id, to a parent techmap
 * unit, and its rows are deleted together with that unit. The fertilizer's display name and unit
 * are looked up in the _fertilizersFull directory.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "techmap_operation_fertilizer", primaryKeys = ["id"], foreignKeys = [ForeignKey(entity = TechmapUnit::class, parentColumns = ["id"], childColumns = ["parent_unit_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["parent_unit_id"], name = "idx_techmap_operation_fertilizer_parent_unit_id")])
data class TechmapOperationFertilizer(
        @SerialName("FertilizerId") @ColumnInfo(name = "fertilizer_id") override val resourceId: String
) : TechmapOperationResource() {

    companion object {
        const val T = "techmap_operation_fertilizer"
    }

    /**
     * The value is computed once per instance on first read, and its lazy delegate is excluded
     * from Room. An id that is not found in the directory yields "?".
     */
    @delegate:Ignore override val resourceName: String by lazy {
        Directory.findItem("_fertilizersFull", resourceId)?.name ?: "?"
    }

    @delegate:Ignore override val unitName: String by lazy {
        Directory.findItem("_fertilizersFull", resourceId)?.unitName ?: "?"
    }

}
