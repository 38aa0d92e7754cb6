package ru.beltarel.agrohistory.obj

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * clientId is left out of JSON, so decoding fills it from the current user's clientId, but it is
 * parcelled.
 */
@Serializable
data class GardeningTree(@SerialName("Id") val id:String,
                         @Transient val clientId: String = AgrohistoryApp.currentUser.clientId,
                         @SerialName("LayerId") val layerId: String,
                         @SerialName("TreeRowId") val rowId: String,
                         @SerialName("TreeHoleNumber") val holeNumber: String,
                         @SerialName("CropId") val cropId: String?,
                         @SerialName("VarietyId") val varietyId: String?,
                         @SerialName("VarietyStyleId") val varietyStyleId: String,
                         @SerialName("PlantingDate") val plantingDateStr: String,
                         @SerialName("UprootingDate") val uprootingDateStr: String?): Parcelable {

    /**
     * Neither modifiedId nor isDeleted is written to the Parcel, so a copy rebuilt from a Parcel
     * always has -1 and false.
     */
    @SerialName("ModifiedId")
    val modifiedId: Long = -1

    @SerialName("IsDeleted")
    var isDeleted: Boolean = false

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every value. Only cropId, varietyId and uprootingDateStr may come back null, and any other
     * null throws.
     */
    constructor(parcel: Parcel) :
            this(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(clientId)
        parcel.writeString(layerId)
        parcel.writeString(rowId)
        parcel.writeString(holeNumber)
        parcel.writeString(cropId)
        parcel.writeString(varietyId)
        parcel.writeString(varietyStyleId)
        parcel.writeString(plantingDateStr)
        parcel.writeString(uprootingDateStr)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GardeningTree> {
            override fun createFromParcel(parcel: Parcel): GardeningTree {
                return GardeningTree(parcel)
            }

            override fun newArray(size: Int): Array<GardeningTree?> {
                return arrayOfNulls(size)
            }
        }
    }
}
