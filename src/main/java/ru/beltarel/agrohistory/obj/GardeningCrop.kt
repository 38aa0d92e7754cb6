/*
 * Holds a crop that is decoded from JSON and saved as a gardening_crop row; clientId is skipped by
 * JSON and defaults to the current user's clientId at construction.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

@Serializable
@Entity(tableName = "gardening_crop")
data class GardeningCrop (
    @SerialName("Id")
    @PrimaryKey val id: String,
    @Transient
    @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Name")
    val name: String,
    @SerialName("Stages")
    val stages: List<Int>,
    @SerialName("IsDeleted")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean
) : java.io.Serializable {
    /**
     * Room does not persist this field, so rows read from the database carry 0.
     */
    @SerialName("ModifiedId")
    @Ignore var modifiedId: Long = 0

    override fun toString(): String {
        return name
    }
}
