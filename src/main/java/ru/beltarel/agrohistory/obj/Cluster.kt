/*
 * Holds a cluster record that is decoded from serialized input under capitalized names and also
 * stored as a Room row in table cluster, keyed by id.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Entity(tableName = "cluster")
data class Cluster(
    @JvmField @SerialName("Id") @PrimaryKey val id: String,
    @JvmField @SerialName("Name") val name: String,
    @JvmField @SerialName("IsCreatingOperationWithoutTechMapDenied") @ColumnInfo(name = "creating_operation_without_techmap_denied") val isCreatingOperationWithoutTechMapDenied: Boolean
): java.io.Serializable {
    companion object {
        const val T : String = "cluster"
    }
}
