package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * Gardening directory entry (disease, vermin, weed or damage) of table gardening_disease; type holds
 * the server controller it came from (SyncGardeningDiseases sets it before the insert).
 */
@Serializable
@Entity(tableName = "gardening_disease")
data class GardeningDisease(
    @SerialName("Id")
    @PrimaryKey override val id: String,
    @Transient
    @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @Transient
    var type: String = "",
    @SerialName("Name")
    override val name: String,
    @SerialName("Description")
    val description: String? = null,
    @SerialName("IsSoil")
    @ColumnInfo(name = "is_soil") val isSoil: Boolean? = null,
    @SerialName("IsDeleted")
    @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean = false
) : GardeningDiseaseBase, java.io.Serializable {
    @SerialName("ModifiedId") @Ignore var modifiedId: Long = 0
}
