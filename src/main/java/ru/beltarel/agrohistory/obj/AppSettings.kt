/*
 * Reads the StorageServiceBaseUrl JSON key into the storage service base URL.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppSettings(
    @SerialName("StorageServiceBaseUrl")
    val storageServiceBaseUrl: String
)
