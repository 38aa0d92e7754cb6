/*
 * Describes a machine type read from JSON and stored in Room under client and id, so the same id
 * can repeat across clients.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.Ignore

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

@Serializable()
@Entity(tableName = "machine_type", primaryKeys = ["id", "client_id"])
data class MachineType(
        @JvmField
        @SerialName("Id")
        val id: Int,

        // Not serialized; taken from the current user
        @JvmField
        @Transient
        @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,

        @JvmField
        @SerialName("Name")
        val name: String,
) : EntityWithSimpleImage() {

    /**
     * Read from PhotoFile in the JSON but ignored by Room, so rows loaded from the database keep
     * null.
     */
    @SerialName("PhotoFile")
    override @Ignore var photoRemotePath: String? = null

    override fun getId(): String {
        // Joins both key parts, so client c1 and id 7 give c1_7.
        return clientId + "_" + id
    }

}
