/*
 * Holds the last known coordinates of one machine. It is read from JSON and stored as a Room row
 * keyed by machine id.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import java.sql.Timestamp
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.beltarel.agrohistory.net.TimestampSerializerFull

/**
 * The JSON keys X and Y fill lat and lng, and Date is parsed into a Timestamp by
 * TimestampSerializerFull.
 */
@Serializable
@Entity(tableName = "machine_position")
data class MachinePosition(
        @JvmField
        @SerialName("MachineId")
        @ColumnInfo(name = "machine_id") @PrimaryKey val machineId: String,

        @JvmField
        @Serializable(TimestampSerializerFull::class)
        @SerialName("Date")
        val timestamp: Timestamp,

        @JvmField
        @SerialName("X")
        val lat: Double,

        @JvmField
        @SerialName("Y")
        val lng: Double,
)
