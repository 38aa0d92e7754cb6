/*
 * Describes one culture record that is stored as a Room row in the culture table and sent as JSON
 * through kotlinx.serialization under capitalized names. Constructor fields become columns, while
 * the two body fields travel only in JSON.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must pass isDeleted and cubicMetreMass explicitly, because the column default of 0
 * applies only on the database side.
 */
@Serializable
@Entity(tableName = "culture")
data class CultureItem(
    @SerialName("Id")
    @JvmField
    @ColumnInfo(name = "culture_id") @PrimaryKey var id: String,
    @SerialName("Name")
    @JvmField
    @ColumnInfo(name = "culture_name") var name: String,
    @SerialName("StyleId")
    @JvmField
    @ColumnInfo(name = "culture_style") var styleId: String,
    @SerialName("ClientId")
    @JvmField
    @ColumnInfo(name = "culture_client") var client: String,
    @SerialName("Icon")
    @JvmField
    @ColumnInfo(name = "culture_icon") var icon: String? = null,
    @SerialName("Status")
    @JvmField
    @ColumnInfo(name = "culture_status") var status: Int? = null,
    @SerialName("IsDelete")
    @JvmField
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean,
    @SerialName("OneCubeMass")
    @JvmField
    @ColumnInfo(name = "cubic_metre_mass") val cubicMetreMass: Double?
) {
    // Serialized, but not part of equals/hashCode/copy
    @SerialName("IdModified")
    @JvmField
    @Ignore var modifiedId: Long = 0

    /**
     * Room skips this list, so items loaded from the table have null stages until they are
     * assigned.
     */
    @SerialName("Stages")
    @JvmField
    @Ignore var stages: List<CultureStageItem>? = null
}
