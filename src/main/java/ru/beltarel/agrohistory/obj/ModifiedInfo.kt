/*
 * Room entity that stores one modified id for each combination of server, user, year, object,
 * layer and additional info.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo

/**
 * The six columns other than modified_id form the composite primary key, so a second row with the
 * same six values conflicts with the first.
 */
@Entity(tableName = "modified_info", primaryKeys = ["server_addr", "user_id", "year", "modified_info_object", "user_layer_id", "additional_info"])
data class ModifiedInfo(
    @JvmField @ColumnInfo(name = "server_addr") val serverAddr: String,
    @JvmField @ColumnInfo(name = "user_id") val userId: String,
    @JvmField val year: Int,
    @JvmField @ColumnInfo(name = "modified_info_object") val modifiedInfoObject: String,
    @JvmField @ColumnInfo(name = "user_layer_id") val layerId: String,
    @JvmField @ColumnInfo(name = "additional_info") val additionalInfo: String,
    @JvmField @ColumnInfo(name = "modified_id") val modifiedId: Long
    ) {
    companion object {
        const val T = "modified_info"
    }
}
