/*
 * Describes one farm machine as a Room row in the "machine" table, a kotlinx-serialization JSON
 * object and an Android Parcelable. Fields with SerialName map JSON keys, and photoId is stored in
 * Room but skipped in JSON, while the Ignore-marked members are kept out of the table. The type
 * name and type photo come from a MachineType that is loaded lazily from AppDb by clientId and
 * typeId, and that name also drives sorting. The parcel constructor and writeToParcel must read
 * and write fields in the same order.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore
import androidx.room.TypeConverters
import ru.beltarel.agrohistory.db.LongToStringConverterNullable

import android.os.Parcel
import android.os.Parcelable
import java.text.CollationKey
import java.text.Collator
import java.util.Locale
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.util.ImageInfo
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "machine")
data class Machine(
    @SerialName("Id") @JvmField @ColumnInfo(name = "machine_id") @PrimaryKey val id: String,
    @SerialName("TypeId") @ColumnInfo(name = "machine_type_id") val typeId: Int,
    @SerialName("Type") @ColumnInfo(name = "machine_type") val type: String?,
    @SerialName("Manufacturer") @ColumnInfo(name = "machine_manufacturer") val manufacturer: String?,
    @SerialName("Model") @ColumnInfo(name = "machine_model") val model: String?,
    @SerialName("Nomer") @ColumnInfo(name = "machine_nomer") val number: String?,
    @SerialName("IdClient") @ColumnInfo(name = "machine_id_client") val clientId: String?,
    @Transient @ColumnInfo(name = "machine_photo") val photoId: String? = null,
    @SerialName("TerminalType") @ColumnInfo(name = "machine_terminal_type") val terminalType: String?,
    @SerialName("TerminalNumber") @ColumnInfo(name = "machine_terminal_number", typeAffinity = ColumnInfo.TEXT) @field:TypeConverters(LongToStringConverterNullable::class) val terminalNumber: Long?,
    @SerialName("TerminalId") @ColumnInfo(name = "machine_terminal_id") val terminalId: String?,
    @SerialName("Status") @ColumnInfo(name = "machine_status", typeAffinity = ColumnInfo.TEXT) @field:TypeConverters(LongToStringConverterNullable::class) val status: Long?,
    @SerialName("RelationLayers") @ColumnInfo(name = "machine_relation_layers") val relationLayers: Array<String>,
    @SerialName("IsDeleted") @ColumnInfo(name = "is_deleted", defaultValue = "0") val isDeleted: Boolean
) : EntityWithSimpleImage(), Comparable<Machine>, Parcelable {
    // Filled from JSON but not stored in Room, and it takes no part in equals, hashCode or the
    // parcel.
    @SerialName("IdModified")
    @Ignore var modifiedId: Long = 0L

    @SerialName("PhotoFile")
    override @Ignore var photoRemotePath: String? = null

    override fun getId(): String = id

    // A UI flag that is neither serialized nor stored. It travels through the parcel but is left
    // out of equals and hashCode.
    @Transient
    @Ignore var selected: Boolean = false

    // Built on first use for the locale current at that moment, once per instance.
    private @delegate:Ignore val collator: Collator by lazy { Collator.getInstance(Locale.getDefault()) }

    // Computed once from typeName, so the first comparison also triggers the machineType database
    // load. Later changes to the type name do not change the sort order of this instance.
    private @delegate:Ignore val collationKey: CollationKey by lazy { collator.getCollationKey(typeName) }

    // The first access runs a DAO query on the calling thread, and a null clientId is sent as an
    // empty string. The result, including null, is cached for the life of the object.
    @delegate:Ignore val machineType: MachineType? by lazy {
        AppDb.getInstance().DAO().loadMachineType(clientId.orEmpty(), typeId)
    }

    // Orders machines only by locale-aware collation of their type names. Two machines whose type
    // names collate equally compare as 0, whatever their other fields.
    override fun compareTo(other: Machine): Int {
        return other?.let { collationKey.compareTo(it.collationKey) } ?: 0
    }

    val formattedName: CharSequence
        get() {
            // String templates print null as "null": manufacturer "A", model null and number "12"
            // give "A null (12)".
            val label  = "$manufacturer $model ($number)"
            return if (isDeleted) label.strikeTrough() else label
        }

    override fun toString(): String {
        return "$manufacturer $model ($number)"
    }

    // Uses the machine's own local image when its file exists, otherwise the type's local photo,
    // which may load machineType from the database.
    val photo: ImageInfo?
        get() = if (localImageFileExists) localPhoto else machineType?.localPhoto

    // The loaded type name wins, then the stored type string, then "?". For example, no
    // MachineType row and type "Tractor" gives "Tractor".
    val typeName: String
        get() = machineType?.name ?: type ?: "?"

    // Reads values in exactly the order writeToParcel writes them. A null id falls back to a fixed
    // constant id, and a null array becomes empty.
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "00000000-0000-0000-0000-000000000000",
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.createStringArray() ?: emptyArray(),
        parcel.readByte() != 0.toByte()
    ) {
        // Read after the constructor arguments because it is written last.
        selected = parcel.readByte() != 0.toByte()
    }

    // Any added field must be written at the matching position read by the parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(typeId)
        parcel.writeString(type)
        parcel.writeString(manufacturer)
        parcel.writeString(model)
        parcel.writeString(number)
        parcel.writeString(clientId)
        parcel.writeString(photoId)
        parcel.writeString(terminalType)
        // writeValue keeps a null Long distinct from 0, and the constructor reads it back with
        // readValue.
        parcel.writeValue(terminalNumber)
        parcel.writeString(terminalId)
        parcel.writeValue(status)
        parcel.writeStringArray(relationLayers)
        parcel.writeByte(if (isDeleted) 1 else 0)
        parcel.writeByte(if (selected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Compares every constructor field, with arrays compared by content. modifiedId,
    // photoRemotePath and selected are not compared.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Machine) return false

        if (id != other.id) return false
        if (typeId != other.typeId) return false
        if (type != other.type) return false
        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false
        if (number != other.number) return false
        if (clientId != other.clientId) return false
        if (photoId != other.photoId) return false
        if (terminalType != other.terminalType) return false
        if (terminalNumber != other.terminalNumber) return false
        if (terminalId != other.terminalId) return false
        if (status != other.status) return false
        if (!relationLayers.contentEquals(other.relationLayers)) return false
        if (isDeleted != other.isDeleted) return false

        return true
    }

    // Hashes the same fields as equals, with nulls counted as 0 and the array hashed by content,
    // so equal machines get equal hashes.
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + typeId.hashCode()
        result = 31 * result + (type?.hashCode() ?: 0)
        result = 31 * result + (manufacturer?.hashCode() ?: 0)
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (number?.hashCode() ?: 0)
        result = 31 * result + (clientId?.hashCode() ?: 0)
        result = 31 * result + (photoId?.hashCode() ?: 0)
        result = 31 * result + (terminalType?.hashCode() ?: 0)
        result = 31 * result + (terminalNumber?.hashCode() ?: 0)
        result = 31 * result + (terminalId?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + relationLayers.contentHashCode()
        result = 31 * result + (if (isDeleted) 1 else 0)
        return result
    }

    companion object {
        const val MACHINES_IMAGES_SUBFOLDER = "machines"

        /**
         * Android uses this to rebuild instances through the parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Machine> = object : Parcelable.Creator<Machine> {
            override fun createFromParcel(parcel: Parcel) = Machine(parcel)
            override fun newArray(size: Int): Array<Machine?> = arrayOfNulls(size)
        }

        /**
         * True only when the current user's rights map holds a "PageMonitoring" entry whose value
         * is at least 1. A missing entry, a null value or a value of 0 yields false.
         */
        fun pageEnabled() = (AgrohistoryApp.currentUser.rights["PageMonitoring"] as UserRight?)?.value?.let { it>= 1 } == true
    }
}
