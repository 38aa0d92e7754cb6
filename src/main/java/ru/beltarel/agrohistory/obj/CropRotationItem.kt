/*
 * One row per field and year, keyed by (feature_id, year), that links a culture to the field.
 * fixed_id has its own index, and the names in JSON differ from the column names.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.Index

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * clientId is never read from JSON. On deserialization it takes the current user's client id.
 */
@Serializable
@Entity(tableName = "croprotation", primaryKeys = ["feature_id", "year"], indices = [Index(value = ["fixed_id"], name = "idx_croprotation_fixed_id")])
data class CropRotationItem(
    @JvmField @SerialName("IdCrop") @ColumnInfo(name = "culture_id") val cultureId: String,
    @JvmField @SerialName("IdField") @ColumnInfo(name = "feature_id") val featureId: String,
    @JvmField @SerialName("Year") val year: Int,
    @JvmField @SerialName("FixedId") @ColumnInfo(name = "fixed_id") var fixedId: String,
    @JvmField @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId
) {
    // Not part of equals/hashCode/copy
    @JvmField @SerialName("IdModified") @Ignore var modifiedId: Long = 0L
}
