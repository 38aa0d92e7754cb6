/*
 * Represents a measurement unit that is decoded from JSON with kotlinx.serialization and also
 * stored by Room in the measurement_unit table. JSON keys are capitalized, clientId is never
 * serialized and defaults to the current user's client id, and modifiedId is read from JSON but
 * ignored by Room.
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
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "measurement_unit")
data class MeasurementUnit(
    @JvmField @SerialName("Id") @PrimaryKey val id: String,
    @JvmField @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @JvmField @SerialName("Name") val name: String,
    @JvmField @SerialName("Code") val code: String?,
    @JvmField @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted") val isDeleted: Boolean
) : java.io.Serializable {

    @JvmField
    @SerialName("ModifiedId") @Ignore val modifiedId: Long = -1L

    /**
     * Deleted units get a struck-through name, while others return the plain name.
     */
    val formattedName: CharSequence
        get() = if (isDeleted) strikeTrough(name) else name

    companion object {
        const val T = "measurement_unit"
    }
}
