/*
 * Maps one gardening variety both to a Room row in gardening_variety and to a kotlinx
 * serialization payload whose keys are the capitalized @SerialName values. clientId is @Transient,
 * so decoding skips it and fills it from the current user. modifiedId is @Ignore, so it is decoded
 * but never stored.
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

/**
 * isDeleted has no Kotlin default, so a payload without IsDeleted fails to decode.
 */
@Serializable
@Entity(tableName = "gardening_variety")
data class GardeningVariety(
    @SerialName("Id") @PrimaryKey var id: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Name") var name: String?,
    @SerialName("CropId") @ColumnInfo(name = "crop_id") var cultureId: String,
    @SerialName("CropName")@ColumnInfo(name = "crop_name") var cropName : String,
    @SerialName("StyleId")@ColumnInfo(name = "style_id") var styleId : String,
    @SerialName("FruitWeightKgAvg")@ColumnInfo(name = "fruit_weight") var fruitWeight : Double,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean) : java.io.Serializable {

    // Kept out of the constructor so it does not take part in equals/hashCode/toString/copy
    @SerialName("ModifiedId") @Ignore var modifiedId: Long = 0
}
