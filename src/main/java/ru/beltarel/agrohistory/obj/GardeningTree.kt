/*
 * Describes one tree in a row: it is a Room entity in the gardening_tree table, a
 * kotlinx.serialization model whose JSON keys come from the SerialName annotations, and a
 * Parcelable for passing between Android components. Room's foreign keys delete a tree when its
 * row is deleted, and set crop_id or variety_id to null when that crop or variety is deleted.
 * clientId is never serialized and defaults to the current user's client id. modifiedId and
 * isDeleted live in the class body, so Room ignores them and the parcel never carries them.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.ForeignKey
import androidx.room.Index

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

/**
 * Each foreign-key column has its own index, so looking up or cascading by row, crop or variety
 * does not scan the whole table.
 */
@Serializable
@Entity(tableName = "gardening_tree", foreignKeys = [ForeignKey(entity = GardeningVariety::class, parentColumns = ["id"], childColumns = ["variety_id"], onDelete = ForeignKey.SET_NULL), ForeignKey(entity = GardeningCrop::class, parentColumns = ["id"], childColumns = ["crop_id"], onDelete = ForeignKey.SET_NULL), ForeignKey(entity = GardeningRow::class, parentColumns = ["id"], childColumns = ["row_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["variety_id"], name = "idx_gardening_tree_variety_id"), Index(value = ["crop_id"], name = "idx_gardening_tree_crop_id"), Index(value = ["row_id"], name = "idx_gardening_tree_row_id")])
data class GardeningTree(@SerialName("Id") @PrimaryKey val id:String,
                         @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
                         @SerialName("LayerId") @ColumnInfo(name = "layer_id") val layerId: String,
                         @SerialName("TreeRowId") @ColumnInfo(name = "row_id") val rowId: String,
                         @SerialName("TreeHoleNumber") @ColumnInfo(name = "hole_number") val holeNumber: String,
                         @SerialName("CropId") @ColumnInfo(name = "crop_id") val cropId: String?,
                         @SerialName("VarietyId") @ColumnInfo(name = "variety_id") val varietyId: String?,
                         @SerialName("VarietyStyleId") @ColumnInfo(name = "variety_style_id") val varietyStyleId: String,
                         @SerialName("PlantingDate") @ColumnInfo(name = "planting_date") val plantingDateStr: String,
                         @SerialName("UprootingDate") @ColumnInfo(name = "uprooting_date") val uprootingDateStr: String?): Parcelable {

    // Because it sits outside the primary constructor, it is not part of the data class's equals,
    // hashCode, copy or toString. It is not written to the parcel, so a parcelled copy always has
    // -1.
    @SerialName("ModifiedId")
    @Ignore val modifiedId: Long = -1

    // Like modifiedId, this flag is lost when the object is parcelled, and copy() resets it to
    // false.
    @SerialName("IsDeleted")
    @Ignore var isDeleted: Boolean = false

    // Reads the strings in exactly the order writeToParcel writes them. Only cropId, varietyId and
    // uprootingDateStr may be null; a null in any other position throws at the !!.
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

    // Any field added or reordered here must be changed the same way in the Parcel constructor.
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

    // Returns 0 because only strings are written, so no file descriptors are involved.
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
