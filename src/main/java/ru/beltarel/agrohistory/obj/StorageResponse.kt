/*
 * Serializable result carrying url, hash and thumbnail availability; property names serve as
 * default keys.
 */
package ru.beltarel.agrohistory.obj

import kotlinx.serialization.Serializable

@Serializable
data class StorageResponse(
    val url : String,
    val hash : String,
    val thumbnailAvailable : Boolean
)
