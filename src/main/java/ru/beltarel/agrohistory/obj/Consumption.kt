/*
 * A Room entity and kotlinx-serialized record of a write-off consumption, tying a stock item,
 * machine, executor and cropfield feature to a parent combination. On every construction the init
 * block fills transient state from the database: it loads the combination by id, loads the image
 * list by the record's own id, and stamps the owner id on any photos and videos. Instances move
 * between Android components as Parcelables, so the parcel constructor must read fields in the
 * same order writeToParcel writes them.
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

/**
 * Deleting a combination also deletes its consumptions, and deleting a stock sets stock_id to
 * null; the machine and executor keys keep Room's default action.
 */
@Serializable
@Entity(tableName = "writeoff_consumption", foreignKeys = [ForeignKey(entity = Stock::class, parentColumns = ["stock_id"], childColumns = ["stock_id"], onDelete = ForeignKey.SET_NULL), ForeignKey(entity = Machine::class, parentColumns = ["machine_id"], childColumns = ["machine_id"]), ForeignKey(entity = User::class, parentColumns = ["user_id"], childColumns = ["executor_id"]), ForeignKey(entity = Combination::class, parentColumns = ["id"], childColumns = ["combination_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["stock_id"], name = "idx_writeoff_consumption_stock_id"), Index(value = ["machine_id"], name = "idx_writeoff_consumption_machine_id"), Index(value = ["executor_id"], name = "idx_writeoff_consumption_executor_id"), Index(value = ["combination_id"], name = "idx_writeoff_consumption_combination_id")])
data class Consumption(@JvmField @SerialName("Id") @PrimaryKey val id : String,
                       @JvmField @SerialName("CombinationId")   @ColumnInfo(name = "combination_id") val combinationId : String,
                       @JvmField @SerialName("Amount")
                       var amount: Double,
                       @JvmField @SerialName("Date")
                       @Serializable(TimestampSerializerFull::class)
                       val date: Timestamp,
                       @JvmField @SerialName("Field")
                       @ColumnInfo(name = "feature_id") var featureId : String?,
                       @JvmField @SerialName("OperationType")
                       @ColumnInfo(name = "operation_type") var operationType : Int?,
                       @JvmField @SerialName("Machine")
                       @ColumnInfo(name = "machine_id") val machineId : String?,
                       @JvmField @SerialName("Executor")
                       @ColumnInfo(name = "executor_id") val executorId : String?,
                       @JvmField @SerialName("Stock")
                       @ColumnInfo(name = "stock_id") val stockId : String?) : Parcelable, EntityWithMedia {

    @SerialName("Photos")
    override @Ignore var photos: ArrayList<OneImage>? = arrayListOf()

    @SerialName("Videos")
    override @Ignore var videos: ArrayList<OneVideo>? = arrayListOf()

    @Transient
    @JvmField
    @Ignore var combination  : Combination? = null

    @Transient
    @JvmField
    @Ignore var isEditing: Boolean = false

    val fieldName: CharSequence
        get ()
        {
            // A null featureId gives an empty string, while a featureId with no cached cropfield
            // or no formatted name gives "?".
            if (featureId != null)
            {
                val cropfield = AgrohistoryApp.objectsCache.getCropfieldByFeatureId(featureId!!)
                return cropfield?.formattedName ?: "?"
            }
            return ""
        }

    // Falls back to the combination's name while no explicit name is set
    @Transient
    @Ignore var combinationName : String = ""
        get()
        {
            // For example, an empty stored name and no loaded combination gives "?".
            if (field.isEmpty())
                return if (combination != null) combination!!.name ?: "?" else "?"
            return field
        }

    @Transient
    override @Ignore var images = arrayListOf<ImageInfo>()

    // This runs before any secondary constructor body, so the combination and images loaded here
    // may be replaced afterwards, as happens in the constructor that takes a combination and in
    // the parcel constructor.
    init {
        photos?.forEach { it.ownerId =  id }
        videos?.forEach { it.ownerId =  id }
        combination = AppDb.instance.DAO().loadSingleCombination(combinationId)
        isEditing = false
        combinationName = ""
        images = ImageUtil.loadListFromDB(id)
    }

    // Creates a new consumption with a fresh GUID that copies the combination's id, amount and
    // date, and leaves the field, operation, machine, executor and stock unset.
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
        // Replaces the combination the init block loaded from the database with the object passed
        // in, which may not be stored yet.
        this.combination = combination
    }

    // Wraps the plain string id in a CompoundGuid for the EntityWithMedia interface.
    override fun getId(): CompoundGuid {
        return CompoundGuid(id)
    }

    // A null id or combinationId read from the parcel becomes an empty string, and operationType
    // is read as a boxed value so that a null written as null stays null.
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
        // These two reads must come last because writeToParcel writes isEditing and then the
        // images after the nine constructor fields.
        isEditing = parcel.readByte() != 0.toByte()
        // Overrides the images the init block loaded from the database with the parceled list, or
        // an empty list if none was written.
        images = parcel.createTypedArrayList(ImageInfo.CREATOR)?: arrayListOf()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(combinationId)
        parcel.writeDouble(amount)
        parcel.writeSerializable(date)
        parcel.writeString(featureId)
        // writeValue keeps a null operationType distinct from zero, which writeInt could not do.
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

    // Android looks up this companion by the name CREATOR to rebuild instances from a parcel.
    companion object CREATOR : Parcelable.Creator<Consumption> {
        override fun createFromParcel(parcel: Parcel): Consumption {
            return Consumption(parcel)
        }

        override fun newArray(size: Int): Array<Consumption?> {
            return arrayOfNulls(size)
        }
    }
}
