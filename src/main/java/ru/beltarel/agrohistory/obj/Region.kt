/*
 * Room entity for a region keyed by id and client id together. clientId is not read from JSON and
 * defaults to the current user's client id at construction, so each client keeps its own row per
 * region id.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import ru.beltarel.agrohistory.AgrohistoryApp

@Serializable
@Entity(tableName = "region", primaryKeys = ["id", "client_id"])
data class Region(
    @JvmField @SerialName("Id") val id: Int,
    @JvmField @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @JvmField @SerialName("Name") val name: String
)
