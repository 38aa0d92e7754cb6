/*
 * Draws the ground inspections of one Agroper as red-filled, blue-outlined, non-clickable polygons
 * at z-index 30. putData replaces the earlier polygons with the new inspection shapes. It marks
 * the surface valid only when there was at least one inspection.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.graphics.Color

import java.lang.ref.WeakReference

import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.GeoCoord

class MapsurfaceGroundInspections(
        manager: MapManager,
        map: WeakReference<MapProvider>
) : Mapsurface(manager, map) {
    var agroper: Agroper? = null

        fun putData(param: Any?) {
                // valid is reset first, so a null value, a non-Agroper value or an Agroper without
                // inspections all leave it false. In those cases the polygons already drawn are
                // not cleared. A non-Agroper value also leaves agroper unchanged.
                valid = false
                if (param == null) return

                if (param is Agroper) {
                        agroper = param
                        if (param.groundInspections?.isNotEmpty() == true) {
                                clearData()
                                param.groundInspections?.forEach {
                                        addDataPolygon(it)
                                }
                                valid = true
                        }
                }
        }

        override fun hide() {
                super.hide()
        }

        override fun show() {
                super.show()
        }

        override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? {
                // Returns null when the map provider has already been collected.
                return map.get()?.createPolygonOptions()?.addAll(shape)?.fillColor(
                        Color.RED
                )?.strokeColor(
                        Color.BLUE
                )?.strokeWidth(
                        2.0
                )?.clickable(
                        false
                )
        }

        override fun getZIndex(): Float =
                30f
}
