/*
 * Room entity for a user's custom map layer, keyed by its path, that records a name, a timestamp
 * and a numeric type.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

@Entity(tableName = "custom_map_layer")
data class CustomMapLayer(
    @ColumnInfo(name = "custom_map_layer_path") @PrimaryKey val path: String,
    @ColumnInfo(name = "user_id") val userId: String,
    @ColumnInfo(name = "custom_map_layer_name") val name: String,
    @ColumnInfo(name = "custom_map_layer_timestamp") val timestamp: Int,
    @ColumnInfo(name = "custom_map_layer_type") val type: Int
) {
    /**
     * Values stored in the type column.
     */
    companion object {
        const val TYPE_KML = 0
        const val TYPE_GEOJSON = 1
    }
}
