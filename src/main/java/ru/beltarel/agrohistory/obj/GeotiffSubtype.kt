/*
 * Room entity and JSON model for one map subtype, keyed by type, subtype and client id.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

@Serializable
@Entity(tableName = "geotiff_subtype", primaryKeys = ["type", "subtype", "client_id"])
class GeotiffSubtype(
        @Transient
        var type: Int = -1,
        @SerialName("StyleType")
        val subtype: Int,
        @Transient
        @ColumnInfo(name = "type_name") var typeName: String = "",
        @SerialName("Description")
        @ColumnInfo(name = "subtype_name") val subtypeName: String,
        @Transient
        @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId) {

    /**
     * Equality and hash use only the three key columns, so subtypes that differ only in names are
     * equal; type and typeName are Transient and keep their defaults after deserialization until
     * GeotiffType fills them.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeotiffSubtype) return false

        return type == other.type
               && subtype == other.subtype
               && clientId == other.clientId
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + subtype
        result = 31 * result + clientId.hashCode()
        return result
    }

    /**
     * Shows the parent type's name, not subtypeName.
     */
    override fun toString(): String {
        return typeName
    }
}
