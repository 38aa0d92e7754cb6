/*
 * Shows every phyto-analysis sample, section samples included, as one map layer with no field
 * selection. The layer is added in display and removed only in cancel, since clear does nothing,
 * and polygons stay unclickable. The sample list round-trips through a Bundle under the same key
 * in saveState and the Bundle constructor.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.view.Menu

import java.io.Serializable

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.obj.FitanLite

/**
 * Режим отображения всех проб на карте
 *
 */
class MapModeFitanGroups(
    /** Все пробы (в том числе и секционные)  */
    val fitoanalyzes: List<FitanLite?>
) : MapMode {
    private var parentManager: MapManager? = null

    /**
     * Reads back the list that saveState stored; a missing entry yields an empty list instead of
     * null.
     */
    constructor(bundle: Bundle) : this(
        bundle.getSerializable("mapmode_fitanGroups") as List<FitanLite?>? ?: emptyList()
    )



    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        // The manager must be stored before display or cancel can reach it; until then both calls
        // do nothing.
        parentManager = manager
        parentManager?.resetCamera()
    }

    override fun display() {
        parentManager?.addLayer(Mapsurface.Type.MAP_LAYER_FITAN_GROUPS, fitoanalyzes)

    }

    override fun locationChanged(newLocation: Location?) {}
    override fun onCameraIdle() {}

    override fun value(): MapMode.Mode {
        return MapMode.Mode.MAP_MODE_FITAN_GROUPS
    }

    override fun polygonsClickable(): Boolean {
        return false
    }

    override fun createOptionsMenu(menu: Menu) {}
    override fun saveState(bundle: Bundle) {
        bundle.putSerializable("mapmode_fitanGroups", fitoanalyzes as Serializable)
    }

    override fun getTitle(): String {
        return AgrohistoryApp.getStringRes(R.string.fitans_on_map)
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun cancel() {
        super.cancel()
        parentManager?.removeLayer(Mapsurface.Type.MAP_LAYER_FITAN_GROUPS)
    }

    override fun update() {}
    override fun clear() {}
    override fun updateMap() {}

}
