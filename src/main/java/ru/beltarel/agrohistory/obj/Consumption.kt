package ru.beltarel.agrohistory.obj

import android.os.Parcel
import android.os.Parcelable
import java.sql.Timestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.commons.CompoundGuid
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.TimestampSerializerFull
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.ImageUtil
import ru.beltarel.agrohistory.util.U

@Serializable
data class Consumption(@JvmField @SerialName("Id") val id : String,
                       @JvmField @SerialName("CombinationId")   val combinationId : String,
                       @JvmField @SerialName("Amount")
                       var amount: Double,
                       @JvmField @SerialName("Date")
                       @Serializable(TimestampSerializerFull::class)
                       val date: Timestamp,
                       @JvmField @SerialName("Field")
                       var featureId : String?,
                       @JvmField @SerialName("OperationType")
                       var operationType : Int?,
                       @JvmField @SerialName("Machine")
                       val machineId : String?,
                       @JvmField @SerialName("Executor")
                       val executorId : String?,
                       @JvmField @SerialName("Stock")
                       val stockId : String?) : Parcelable, EntityWithMedia {

    @SerialName("Photos")
    override var photos: ArrayList<OneImage>? = arrayListOf()

    @SerialName("Videos")
    override var videos: ArrayList<OneVideo>? = arrayListOf()

    @Transient
    @JvmField
    var combination  : Combination? = null

    @Transient
    @JvmField
    var isEditing: Boolean = false

    val fieldName: CharSequence
        get ()
        {
            // Gives "?" when a featureId is set but no cropfield matches it, and "" when there is
            // no featureId.
            if (featureId != null)
            {
                val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(featureId!!)
                return cropfield?.formattedName ?: "?"
            }
            return ""
        }

    // Falls back to the combination's name while no explicit name is set
    @Transient
    var combinationName : String = ""
        get()
        {
            // Gives "?" when no combination is loaded or its name is null.
            if (field.isEmpty())
                return if (combination != null) combination!!.name ?: "?" else "?"
            return field
        }

    @Transient
    override var images = arrayListOf<ImageInfo>()

    /**
     * Runs on every construction. The combination lookup and image loading hit the database each
     * time an instance is created.
     */
    init {
        photos?.forEach { it.ownerId =  id }
        videos?.forEach { it.ownerId =  id }
        combination = AppDb.instance.DAO().loadSingleCombination(combinationId)
        isEditing = false
        combinationName = ""
        images = ImageUtil.loadListFromDB(id)
    }

    constructor(combination: Combination) :
            this(U.generateNewGUID(),
                    combination.id,
                    combination.amount,
                    combination.date,
                    null,
                    null,
                    null,
                    null,
                    null){
        // Replaces whatever init loaded by combinationId with the object passed in.
        this.combination = combination
    }

    override fun getId(): CompoundGuid {
        return CompoundGuid(id)
    }

    /**
     * A null id or combinationId read from the parcel becomes an empty string. The images read
     * here replace the list init loaded from the database.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?:"",
        parcel.readString()?:"",
        parcel.readDouble(),
        parcel.readSerializable() as Timestamp,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
        isEditing = parcel.readByte() != 0.toByte()
        images = parcel.createTypedArrayList(ImageInfo.CREATOR)?: arrayListOf()
    }

    /**
     * Field order here must match the read order in the Parcel constructor exactly. Photos, videos
     * and combination are not written; combination is reloaded from the database in init.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(combinationId)
        parcel.writeDouble(amount)
        parcel.writeSerializable(date)
        parcel.writeString(featureId)
        // writeValue keeps a null operationType distinct from zero; it is read back with
        // readValue.
        parcel.writeValue(operationType)
        parcel.writeString(machineId)
        parcel.writeString(executorId)
        parcel.writeString(stockId)
        parcel.writeByte(if (isEditing) 1 else 0)
        parcel.writeTypedList(images)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Consumption> {
        override fun createFromParcel(parcel: Parcel): Consumption {
            return Consumption(parcel)
        }

        override fun newArray(size: Int): Array<Consumption?> {
            return arrayOfNulls(size)
        }
    }
}
