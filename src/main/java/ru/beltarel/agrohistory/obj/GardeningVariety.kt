package ru.beltarel.agrohistory.obj

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

@Serializable
data class GardeningVariety(
    @SerialName("Id") var id: String,
    @Transient val clientId: String = AgrohistoryApp.currentUser.clientId,
    @SerialName("Name") var name: String?,
    @SerialName("CropId") var cultureId: String,
    @SerialName("CropName")var cropName : String,
    @SerialName("StyleId")var styleId : String,
    @SerialName("FruitWeightKgAvg")var fruitWeight : Double,
    @SerialName("IsDeleted") val isDeleted: Boolean) : java.io.Serializable {

    // Kept out of the constructor so it does not take part in equals/hashCode/toString/copy
    @SerialName("ModifiedId") var modifiedId: Long = 0
}
