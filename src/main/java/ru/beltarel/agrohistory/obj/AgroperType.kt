/*
 * Holds one AgroperType record that is both a Room row keyed by id and client_id and a
 * kotlinx-serialized object. The client id and deletion flag are not serialized, so decoded
 * objects take the current user's client id and start undeleted.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.util.strikeTrough

@Serializable
@Entity(tableName = "agroper_type", primaryKeys = ["id", "client_id"])
data class AgroperType (@SerialName("Id") val id: Int,
                        @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
                        @SerialName("Name") val name: String,
                        @SerialName("ForWriteOffs") @ColumnInfo(name = "for_writeoffs") val forWriteoffs: Boolean,
                        @Transient @ColumnInfo(name = "is_deleted", defaultValue = "0") var isDeleted: Boolean = false) : java.io.Serializable {

    /**
     * Deleted types pass their name through strikeTrough; all others return the plain name.
     */
    val formattedName: CharSequence
        get() = if (isDeleted) strikeTrough( name) else name

    override fun toString(): String {
        // Converting formattedName to a String drops any styling the CharSequence carries, so only
        // the text remains.
        return formattedName.toString()
    }
}
