/*
 * Shows one cadaster record as the map manager's single field. initialize stores the manager and
 * its map provider, display sets the single field and cancel sets it back to null. Both display
 * and cancel throw if initialize has not run. saveState and instance round-trip the cadaster
 * through the "mapmode_cadaster" Bundle entry.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.view.Menu
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.Cadaster

class MapmodeCadaster(val cadaster: Cadaster): MapMode {

    private var parentManager: MapManager? = null
    private var map: WeakReference<MapProvider> = WeakReference(null)

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        updateMap()
    }

    override fun display() {
        parentManager!!.setSingleField(cadaster)
    }

    override fun update() {}

    /**
     * When the manager has no map yet, the previous reference is kept.
     */
    override fun updateMap() {
        parentManager?.also {
            it.map?.also { map = it }
        }
    }

    override fun polygonsClickable() = false

    override fun locationChanged(newLocation: Location?) {}

    override fun onCameraIdle() {}

    override fun createOptionsMenu(menu: Menu) {}

    override fun getTitle(): String? =
        cadaster.name

    override fun getSubtitle(): String? =
        null

    override fun clear() {}

    override fun cancel() {
        super.cancel()
        parentManager!!.setSingleField(null)
    }

    override fun value() = MapMode.Mode.MAP_MODE_CADASTER

    override fun saveState(bundle: Bundle) {
        bundle.putSerializable(
            "mapmode_cadaster",
            cadaster
        )
    }

    companion object {

        /**
         * Throws if the entry is missing, since null cannot be cast to Cadaster.
         */
        fun instance(bundle: Bundle) = MapmodeCadaster(
            bundle.getSerializable(
                "mapmode_cadaster"
            ) as Cadaster
        )
    }
}
