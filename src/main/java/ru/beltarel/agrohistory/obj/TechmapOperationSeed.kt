/*
 * Room entity and JSON model for a seed resource in a techmap unit, with resourceId read from
 * "SeedId" and stored in seed_id. Each row links to its unit through parent_unit_id, so deleting
 * the unit deletes its seeds.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@Entity(tableName = "techmap_operation_seed", primaryKeys = ["id"], foreignKeys = [ForeignKey(entity = TechmapUnit::class, parentColumns = ["id"], childColumns = ["parent_unit_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["parent_unit_id"], name = "idx_techmap_operation_seed_parent_unit_id")])
data class TechmapOperationSeed(
    @SerialName("SeedId") @ColumnInfo(name = "seed_id") override val resourceId: String
) : TechmapOperationResource() {
    /**
     * Both the name and the unit are looked up in the "_seedsFull" directory on first access and
     * then cached for this instance, falling back to "?" when nothing is found.
     */
    @Transient
    @delegate:Ignore override val resourceName: String by lazy {
        Directory.findItem("_seedsFull", resourceId)?.name ?: "?"
    }

    @Transient
    @delegate:Ignore override val unitName: String by lazy {
        Directory.findItem("_seedsFull", resourceId)?.getUnitName() ?: "?"
    }

    companion object {
        /**
         * Matches the entity's tableName.
         */
        const val T = "techmap_operation_seed"
    }
}
