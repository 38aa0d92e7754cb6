package ru.beltarel.agrohistory.obj

import com.google.android.gms.maps.model.LatLngBounds
import ru.beltarel.agrohistory.frg.map.DrawableShape

data class MapArea (
    val id: String,
    val userId: String,
    val year: Int,
    val layerId: String,
    @JvmField val bounds: LatLngBounds,
    @JvmField var x: Int,
    @JvmField var y: Int,
    @JvmField val cropfields: Set<DrawableShape>,
    @JvmField val cadasters: Set<DrawableShape>,
    @JvmField val gardeningFields: Set<DrawableShape>,
    @JvmField val gardeningSections: Set<DrawableShape>,
    @JvmField val gardeningRows: Set<DrawableShape>
) {
    companion object {
        const val SIZE = 5000
        // Packs the low 16 bits of x and y into a single int key
        fun getXY(x: Int, y: Int) = (((x and 0xFFFF) shl 16) or (y and 0xFFFF))
    }

    /**
     * Because x and y are mutable, recompute the key after moving. For example, x=2, y=3 gives
     * 0x00020003 (131075), and y=-1 packs like 65535.
     */
    fun getXY() = getXY(x, y)
}
