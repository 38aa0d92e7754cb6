package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * IsDelete and OneCubeMass have no defaults, so decoding fails when either key is missing.
 * OneCubeMass may still be null.
 */
@Serializable
data class CultureItem(
    @SerialName("Id")
    @JvmField
    var id: String,
    @SerialName("Name")
    @JvmField
    var name: String,
    @SerialName("StyleId")
    @JvmField
    var styleId: String,
    @SerialName("ClientId")
    @JvmField
    var client: String,
    @SerialName("Icon")
    @JvmField
    var icon: String? = null,
    @SerialName("Status")
    @JvmField
    var status: Int? = null,
    @SerialName("IsDelete")
    @JvmField
    val isDeleted: Boolean,
    @SerialName("OneCubeMass")
    @JvmField
    val cubicMetreMass: Double?
) {
    // Serialized, but not part of equals/hashCode/copy
    @SerialName("IdModified")
    @JvmField
    var modifiedId: Long = 0

    /**
     * Defaults to null when the Stages key is absent.
     */
    @SerialName("Stages")
    @JvmField
    var stages: List<CultureStageItem>? = null
}
