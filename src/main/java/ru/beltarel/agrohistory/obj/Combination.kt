/*
 * Combination is a write-off combination that is stored as a Room row under its Writeoff,
 * exchanged as JSON through kotlinx.serialization and passed between Android components as a
 * Parcelable. Construction fills the resources array, either by loading the rows from the local
 * database by id or by stamping supplied rows with this id. Edits to name and amount go through
 * update methods that keep the plain fields and their LiveData mirrors in step. Removing a
 * resource also drops its image info and deletes its database row.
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
import java.sql.Timestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.net.TimestampSerializerFull
import ru.beltarel.agrohistory.util.ImageUtil

@Serializable
@Entity(tableName = "writeoff_combination", foreignKeys = [ForeignKey(entity = Writeoff::class, parentColumns = ["id"], childColumns = ["writeoff_id"], onDelete = ForeignKey.CASCADE)], indices = [Index(value = ["writeoff_id"], name = "idx_writeoff_combination_writeoff_id")])
data class Combination(
    @SerialName("Id")
    @PrimaryKey val id: String,
    @Transient
    @ColumnInfo(name = "writeoff_id") var writeoffId: String = "00000000-0000-0000-0000-000000000000",
    @SerialName("Name")
    @JvmField var name: String,
    @Transient
    val norm: Double = 0.0,
    @SerialName("Amount")
    @JvmField var amount: Double,
    @SerialName("Date")
    @Serializable(with = TimestampSerializerFull::class)
    val date: Timestamp = Timestamp(System.currentTimeMillis())
): Parcelable {
    @SerialName("Resources")
    @Ignore var resources: Array<CombinationResource>? = null
    /**
     * The setter pushes the flag down to every current resource, so flags set after resources are
     * replaced must be set again to reach the new elements.
     */
    @Transient
    @Ignore var isEditing: Boolean = false
        set(value) {
            field = value
            resources?.forEach { it.isEditing = value }
        }
    @Transient
    @Ignore var deletedResources: ArrayList<CombinationResource> = ArrayList()
    @Transient
    @Ignore var isFromDb: Boolean = true
    @Transient
    @JvmField @Ignore var nameLive = MutableLiveData(name)
    @Transient
    @Ignore var amountLive = MutableLiveData(amount)

    // Resources not supplied are loaded from the local database
    init {
        if (resources == null) resources = AppDb.getInstance().DAO().loadCombinationResources(id)
        else resources!!.forEach { it.combinationId = this.id }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. The primary constructor's
     * init still runs its database query before the parcel's array replaces resources.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "",
        parcel.readString() ?: "", parcel.readString() ?: "",
        parcel.readDouble(), parcel.readDouble(), parcel.readSerializable() as Timestamp) {
        resources = parcel.createTypedArray(CombinationResource.CREATOR)
        deletedResources = parcel.createTypedArrayList(CombinationResource.CREATOR) ?: ArrayList()
        isFromDb = parcel.readByte().toInt() != 0
        // Restored after resources, so the setter propagates the flag to the unparcelled elements.
        isEditing = parcel.readByte().toInt() != 0
    }

    /**
     * Only a real change is applied, so observers of nameLive are not notified for an identical
     * value.
     */
    fun updateName(name: String) {
        if (name != this.name) {
            this.name = name
            nameLive.value = name
        }
    }

    fun updateAmount(amount: Double) {
        if (amount != this.amount) {
            this.amount = amount
            amountLive.value = amount
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(writeoffId)
        parcel.writeString(name)
        parcel.writeDouble(norm)
        parcel.writeDouble(amount)
        parcel.writeSerializable(date)
        parcel.writeTypedArray(resources, flags)
        parcel.writeTypedList(deletedResources)
        parcel.writeByte(if (isFromDb) 1 else 0)
        parcel.writeByte(if (isEditing) 1 else 0)
    }

    /**
     * A missing id is a no-op. Otherwise every element with that id is filtered out, then the
     * found element's images are removed and its row is deleted.
     */
    private fun deleteResource(id: String) {
        val res = resources?.find { it.id == id }
        if (res != null) {
            resources = resources?.filter { it.id != id }?.toTypedArray()
            ImageUtil.removeImageInfoList(res.images)
            AppDb.getInstance().DAO().deleteCombinationResource(res)
        }
    }

    fun clearResources() {
        // Always deletes the first element; each pass shrinks the array, so the loop ends once it
        // is empty or null.
        while(resources != null && resources!!.isNotEmpty()) deleteResource(resources!![0].id)
    }

    /**
     * Deletes resources whose ids are absent from other. For example, if this holds A, B, C and
     * other holds A, C, only B is deleted. If other.resources is null, every resource is deleted.
     */
    fun deleteDisappearedResources(other: Combination) {
        val disappearedRes = resources?.filter { other.resources?.find { rc -> rc.id == it.id } == null }
        disappearedRes?.forEach { deleteResource(it.id) }
    }

    override fun describeContents(): Int { return 0 }

    /**
     * Only the six constructor fields are compared; resources and the transient flags are ignored.
     * Doubles use compareTo, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Combination) return false

        if (id != other.id) return false
        if (writeoffId != other.writeoffId) return false
        if (name != other.name) return false
        if (norm.compareTo(other.norm) != 0) return false
        if (amount.compareTo(other.amount) != 0) return false
        if (date != other.date) return false

        return true
    }

    /**
     * Combines the same fields as equals with the multiplier 31, so objects that are equal get
     * equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + writeoffId.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + norm.hashCode()
        result = 31 * result + amount.hashCode()
        result = 31 * result + date.hashCode()
        return result
    }

    override fun toString(): String  {
        // Returns only the name, not the other fields.
        return name
    }

    companion object {
        const val STUB_NAME = "___stub___"

        @JvmField @Suppress("unused")
        val CREATOR = object : Parcelable.Creator<Combination> {
            override fun createFromParcel(parcel: Parcel): Combination { return Combination(parcel) }
            override fun newArray(size: Int): Array<Combination?> { return arrayOfNulls(size) }
        }
    }
}
