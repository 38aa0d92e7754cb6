/*
 * Shows a fixed list of tasks as a single map layer. initialize stores the manager and resets the
 * camera, display adds the tasks layer and cancel removes it. The list survives state saving
 * through the "mapmode_tasks" Bundle entry, written by saveState and read by the Bundle
 * constructor.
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
import ru.beltarel.agrohistory.obj.FitanTask

class MapModeTasks(var tasks: List<FitanTask>): MapMode {

    private var parentManager: MapManager? = null

    /**
     * A missing entry gives an empty list; the cast to the element type is unchecked.
     */
    constructor(bundle: Bundle) : this(bundle.getSerializable("mapmode_tasks") as List<FitanTask>? ?: emptyList())

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        manager?.resetCamera()
    }

    override fun update() {}

    override fun cancel() {
        super.cancel()
        parentManager?.removeLayer(Mapsurface.Type.MAP_LAYER_FITAN_TASKS)
    }

    override fun updateMap() {}

    override fun locationChanged(newLocation: Location?) {}

    override fun polygonsClickable() = false

    override fun display() {
        // Before initialize the manager is null, so nothing is drawn.
        parentManager?.addLayer(Mapsurface.Type.MAP_LAYER_FITAN_TASKS, tasks)
    }

    override fun onCameraIdle() {}

    override fun createOptionsMenu(menu: Menu) {}

    override fun getTitle(): String =
        AgrohistoryApp.context.getString(R.string.tasks_on_map)

    override fun getSubtitle(): String? =
        null

    override fun clear() {}

    override fun value() = MapMode.Mode.MAP_MODE_FITAN_TASKS

    override fun saveState(bundle: Bundle) {
        // The list object itself must be Serializable or this cast throws.
        bundle.putSerializable("mapmode_tasks", tasks as Serializable)
    }

    companion object {
        val TAG = "MapModeTasks"
    }
}
