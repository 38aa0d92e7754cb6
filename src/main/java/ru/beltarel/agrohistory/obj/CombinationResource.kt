/*
 * Stores one resource line of a writeoff combination as a Room row, decodes it from server JSON
 * and passes it between screens as a Parcelable. Rows are deleted along with their combination and
 * lose their consignment link when that consignment is deleted. Columns, JSON fields and parcel
 * contents differ. combinationId is never read from JSON, and photos and videos are never stored
 * in the table. The parcel carries only the ids, type, amount, consignment id, editing flag and
 * images. Display names come from DAO lookups chosen by resourceType.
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
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil

/**
 * One resource (fertilizer 0, soil protection 1, seeds 2) of a writeoff combination, with its media.
 * An amount of -1.0 means none was entered.
 */
@Serializable
@Entity(tableName = "writeoff_combination_resource", foreignKeys = [ForeignKey(entity = Combination::class, parentColumns = ["id"], childColumns = ["combination_id"], onDelete = ForeignKey.CASCADE), ForeignKey(entity = Consignment::class, parentColumns = ["cons_id"], childColumns = ["consignment_id"], onDelete = ForeignKey.SET_NULL)], indices = [Index(value = ["combination_id"], name = "idx_writeoff_combination_resource_combination_id"), Index(value = ["consignment_id"], name = "idx_writeoff_combination_resource_consignment_id")])
data class CombinationResource(@JvmField @SerialName("Id") @PrimaryKey val id: String,
                               @JvmField @Transient @ColumnInfo(name = "combination_id") var combinationId: String = "00000000-0000-0000-0000-000000000000",
                               @JvmField @SerialName("Type") @ColumnInfo(name = "resource_type") var resourceType: Int,
                               @JvmField @SerialName("Resource") @ColumnInfo(name = "resource_id") var resourceId: String,
                               @JvmField @SerialName("Amount") var amount: Double) : Parcelable, EntityWithMedia {

    @SerialName("Consignment")
    @ColumnInfo(name = "consignment_id") var consignmentId: String? = null

    /**
     * Photos and videos come from JSON only, because Room ignores these fields.
     */
    @SerialName("Photos")
    override @Ignore var photos: ArrayList<OneImage>? = arrayListOf()

    @SerialName("Videos")
    override @Ignore var videos: ArrayList<OneVideo>? = arrayListOf()

    /**
     * The loaded consignment object is never stored, serialized or parcelled; only consignmentId
     * persists.
     */
    @Transient
    @Ignore var consignment: Consignment? = null

    @Transient
    @JvmField
    @Ignore var isEditing: Boolean = false

    // Set while the amount field has focus
    @Transient
    @Ignore var isAmountChanging: Boolean = false

    // What is left of the resource's stock, null when there is no limit
    @Transient
    @Ignore var limit: Double? = null

    @Transient
    @Ignore var limitObserver: Observer<Double>? = null

    /**
     * Each time notifyChanged runs, observers receive this same instance, not a copy.
     */
    @Transient
    @Ignore val liveData = MutableLiveData<CombinationResource>()

    @Transient
    override @Ignore var images = arrayListOf<ImageInfo>()

    /**
     * Each construction reads the image list from the database by id, and the Parcel constructor
     * then replaces it with the parcelled list.
     */
    init {
        photos?.forEach { it.ownerId = id }
        videos?.forEach { it.ownerId = id }
        images = ImageUtil.loadListFromDB(id)
    }

    /**
     * LiveData.setValue must run on the main thread and throws otherwise.
     */
    fun notifyChanged() {
        liveData.value = this
    }

    /**
     * Each read does one DAO lookup chosen by resourceType, and an unknown type or a missing row
     * gives an empty name.
     */
    val itemName: CharSequence get() {
        val name: CharSequence? = when (resourceType) {
            ConsignmentItem.TYPE_FERTILIZER -> AppDb.getInstance().DAO().loadFertilizer(resourceId)?.formattedName
            ConsignmentItem.TYPE_SOIL_PROTECTION -> AppDb.getInstance().DAO().loadSoilProtection(resourceId)?.formattedName
            ConsignmentItem.TYPE_SEEDS -> AppDb.getInstance().DAO().loadSeed(resourceId)?.formattedName
            else -> null
        }
        return name ?: ""
    }

    /**
     * Uses the same lookup as itemName, but the fallback is "?".
     */
    val unitName: String get() {
        val name: String? = when (resourceType) {
            ConsignmentItem.TYPE_FERTILIZER -> AppDb.getInstance().DAO().loadFertilizer(resourceId)?.unitName
            ConsignmentItem.TYPE_SOIL_PROTECTION -> AppDb.getInstance().DAO().loadSoilProtection(resourceId)?.unitName
            ConsignmentItem.TYPE_SEEDS -> AppDb.getInstance().DAO().loadSeed(resourceId)?.unitName
            else -> null
        }
        return name ?: "?"
    }

    override fun getId(): CompoundGuid {
        return CompoundGuid(id)
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null string in the first,
     * second or fourth slot becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readDouble()) {
        consignmentId = parcel.readString()
        isEditing = parcel.readByte() != 0.toByte()
        images = parcel.createTypedArrayList(ImageInfo.CREATOR) ?: arrayListOf()
    }

    /**
     * Any change to this order must be copied in the Parcel constructor, or fields will be read
     * into the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(combinationId)
        parcel.writeInt(resourceType)
        parcel.writeString(resourceId)
        parcel.writeDouble(amount)
        parcel.writeString(consignmentId)
        parcel.writeByte(if (isEditing) 1 else 0)
        parcel.writeTypedList(images)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds a Parcelable's factory through a static CREATOR field, which this named
     * companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<CombinationResource> {
        override fun createFromParcel(parcel: Parcel): CombinationResource {
            return CombinationResource(parcel)
        }

        override fun newArray(size: Int): Array<CombinationResource?> {
            return arrayOfNulls(size)
        }
    }
}
