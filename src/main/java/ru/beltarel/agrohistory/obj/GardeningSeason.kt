/*
 * Models a season as both a Room row and a kotlinx-serialized service object, with the client id
 * taken from the current user rather than serialized, and the raw date strings parsed into
 * LocalDate fields on construction.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import androidx.room.Ignore

import java.time.LocalDate

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

import ru.beltarel.agrohistory.AgrohistoryApp

// Модель сезона
@Serializable
@Entity(tableName = "gardening_season")
data class GardeningSeason (
    @JvmField @SerialName("Id") @PrimaryKey val id: String,
    @Transient @ColumnInfo(name = "client_id") val clientId: String = AgrohistoryApp.currentUser.clientId,
    @JvmField @SerialName("Name") val name: String,
    // из сервиса приходит дата в виде строки, преобразуем
    @SerialName("DateFrom") @ColumnInfo(name = "start_date") val startDateStr: String,
    @SerialName("DateTo") @ColumnInfo(name = "end_date") val endDateStr: String
) : java.io.Serializable {
    /**
     * The midnight suffix is dropped so "2023-04-01T00:00:00" parses as 2023-04-01; any other time
     * part makes parse throw.
     */
    @Transient @Ignore var startDate: LocalDate = LocalDate.parse(startDateStr.removeSuffix("T00:00:00"))
    /**
     * Parsed the same way as startDate and, like it, neither stored nor serialized.
     */
    @Transient @Ignore var endDate: LocalDate = LocalDate.parse(endDateStr.removeSuffix("T00:00:00"))
}
