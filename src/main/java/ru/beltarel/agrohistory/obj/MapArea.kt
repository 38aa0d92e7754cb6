/*
 * Describes one cached map area stored in the areas_cache table: for a user, year and layer it
 * keeps the area's bounds, its integer grid position x/y and five sets of drawable shapes grouped
 * by kind. The companion packs x and y into a single int key, which xy exposes.
 */
package ru.beltarel.agrohistory.obj

import androidx.room.Entity
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

import com.google.android.gms.maps.model.LatLngBounds
import ru.beltarel.agrohistory.frg.map.DrawableShape

@Entity(tableName = "areas_cache")
data class MapArea (
    @PrimaryKey val id: String,
    @ColumnInfo(name = "user_id") val userId: String,
    val year: Int,
    @ColumnInfo(name = "user_layer_id") val layerId: String,
    @JvmField @ColumnInfo(name = "area_bounds") val bounds: LatLngBounds,
    @JvmField @ColumnInfo(name = "area_x") var x: Int,
    @JvmField @ColumnInfo(name = "area_y") var y: Int,
    @JvmField @ColumnInfo(name = "area_cropfields") val cropfields: MutableSet<DrawableShape>,
    @JvmField @ColumnInfo(name = "area_cadasters") val cadasters: MutableSet<DrawableShape>,
    @JvmField @ColumnInfo(name = "area_gardening_fields") val gardeningFields: MutableSet<DrawableShape>,
    @JvmField @ColumnInfo(name = "area_gardening_sections") val gardeningSections: MutableSet<DrawableShape>,
    @JvmField @ColumnInfo(name = "area_gardening_rows") val gardeningRows: MutableSet<DrawableShape>
) {
    companion object {
        const val SIZE = 5000
        // Packs the low 16 bits of x and y into a single int key
        fun getXY(x: Int, y: Int) = (((x and 0xFFFF) shl 16) or (y and 0xFFFF))
    }

    /**
     * Recomputed on each read from the current x and y, so it follows changes to those vars; e.g.
     * x=1, y=2 gives 0x00010002 = 65538, and positions that differ by 65536 give the same key.
     */
    val xy get() = getXY(x, y)
}
