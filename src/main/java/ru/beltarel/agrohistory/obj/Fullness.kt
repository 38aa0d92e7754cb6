/*
 * Maps a storage fill record between PascalCase JSON keys and a Room row of the fullness table,
 * keyed by id.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All three figures are nullable, and StorageFullness is stored in column
 * fullness_storage_capacity.
 */
@Serializable
@Entity(tableName = "fullness")
data class Fullness (
    @SerialName("Id")
    @PrimaryKey val id: String,
    @SerialName("ExternalId")
    val externalId: String?,
    @SerialName("TotalStorageCapacity")
    @ColumnInfo(name = "total_storage_capacity") val totalStorageCapacity: Double?,
    @SerialName("StorageFullness")
    @ColumnInfo(name = "fullness_storage_capacity") val fullnessStorageCapacity: Double?,
    @SerialName("StorageFreeWeight")
    @ColumnInfo(name = "storage_free") val storageFreeWeight: Double?
)
