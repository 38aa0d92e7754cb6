package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Property fullnessStorageCapacity maps to the JSON key StorageFullness; other names mirror their
 * keys.
 */
@Serializable
data class Fullness (
    @SerialName("Id")
    val id: String,
    @SerialName("ExternalId")
    val externalId: String?,
    @SerialName("TotalStorageCapacity")
    val totalStorageCapacity: Double?,
    @SerialName("StorageFullness")
    val fullnessStorageCapacity: Double?,
    @SerialName("StorageFreeWeight")
    val storageFreeWeight: Double?
)
