/*
 * Describes a crop variety both as a row of the variety table and as a JSON object, linked to its
 * crop through cultureId. Deleted varieties stay stored with isDeleted set, and formattedName
 * strikes their name through for display, while equals and hashCode compare only the six stored
 * fields.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "variety")
data class Variety(
    @SerialName("Id") @JvmField @ColumnInfo(name = "variety_id") @PrimaryKey var id: String,
    @SerialName("ExternalId") @JvmField @ColumnInfo(name = "external_id") var externalId: String?,
    @SerialName("IdCrop") @JvmField @ColumnInfo(name = "culture_id") var cultureId: String,
    @SerialName("Name") @JvmField @ColumnInfo(name = "variety_name") var name: String?,
    @SerialName("IsHighOleic") @JvmField @ColumnInfo(name = "is_high_oleic") var isHighOleic: Boolean,
    @SerialName("IsDeleted") @JvmField @ColumnInfo(name = "is_deleted") var isDeleted: Boolean
): java.io.Serializable {
    @SerialName("ModifiedId") @JvmField @Ignore val modifiedId: Long = -1

    /**
     * Falls back to an empty string when name is null, whether or not the variety is deleted.
     */
    val formattedName: CharSequence
        get() = (if(isDeleted) name?.strikeTrough() else name) ?: ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Variety) return false

        if (id != other.id) return false
        if (externalId != other.externalId) return false
        if (cultureId != other.cultureId) return false
        if (name != other.name) return false
        if (isHighOleic != other.isHighOleic) return false
        return isDeleted == other.isDeleted
    }

    /**
     * Mixes the same six fields as equals with the multiplier 31, mapping a null to 0 and a
     * boolean to 1 or 0, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (externalId?.hashCode() ?: 0)
        result = 31 * result + cultureId.hashCode()
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (if (isHighOleic) 1 else 0)
        result = 31 * result + (if (isDeleted) 1 else 0)
        return result
    }

    /**
     * Returns the plain name without strike-through, or an empty string when name is null.
     */
    override fun toString(): String = name ?: ""
}
