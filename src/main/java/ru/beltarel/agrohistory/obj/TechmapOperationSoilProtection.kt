/*
 * Holds a soil-protection resource reference for a techmap operation, both as a serializable
 * object and as a Room row. Its display name and unit are resolved from a directory lookup by
 * resourceId.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Deleting the parent TechmapUnit row deletes these rows through CASCADE, and the parent_unit_id
 * index backs that foreign-key lookup.
 */
@Serializable
@Entity(tableName = "techmap_operation_soil_protection", primaryKeys = ["id"], foreignKeys = [ForeignKey(entity = TechmapUnit::class, parentColumns = ["id"], childColumns = ["parent_unit_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["parent_unit_id"], name = "idx_techmap_operation_soil_protection_parent_unit_id")])
data class TechmapOperationSoilProtection(
    @SerialName("SoilProtectionId") @ColumnInfo(name = "soil_protection_id") override val resourceId: String
) : TechmapOperationResource() {
    companion object {
        const val T = "techmap_operation_soil_protection"
    }

    /**
     * The value is computed once on first access and is not stored by Room. It falls back to "?"
     * when no "_pppFull" item matches resourceId.
     */
    @delegate:Ignore override val resourceName: String by lazy {
        Directory.findItem("_pppFull", resourceId)?.name ?: "?"
    }

    /**
     * This repeats the same directory lookup as resourceName, so a missing item yields "?" for
     * both.
     */
    @delegate:Ignore override val unitName: String by lazy {
        Directory.findItem("_pppFull", resourceId)?.unitName ?: "?"
    }

}
