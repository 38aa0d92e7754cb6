/*
 * Shows a single field on the map: a Cropfield or a GardeningSection, plus its ground inspections
 * when an Agroper is given. The manager must call initialize before anything else, because
 * display, cancel and the menu all read the lateinit references it sets. display asks the manager
 * for a single-field view and the inspections layer, and cancel undoes both. saveState and the
 * Bundle constructor mirror each other: a boolean flag records which Parcelable type was stored
 * under the shared field key.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.MapTypeDialog
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceGroundInspections
import ru.beltarel.agrohistory.obj.Agroper
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningSection

open class MapmodeShowField(val field: DrawableShape?, val agroper: Agroper? = null) : MapMode { // Карта для выведения одного поля
    /**
     * Restores from saveState output. The flag picks the Parcelable class used to read the shared
     * key. A missing agroper key yields null, so the restored mode shows the field alone.
     */
    constructor(savedState: Bundle) : this(
        if (savedState.getBoolean("mapmode_field_is_cropfield")) {
            savedState.getParcelable<Cropfield>("mapmode_field")
        } else {
            savedState.getParcelable<GardeningSection>("mapmode_field")
        },
        savedState.getParcelable<Agroper>("mapmode_agroper")
    )

    /**
     * These are set only in initialize, so touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var  parentManager: MapManager
    protected lateinit var mapFragment: WeakReference<MapFragmentAdv>
    protected lateinit var map: WeakReference<MapProvider>

    /**
     * The cast takes the manager's layer for this type as a ground inspections surface. A null
     * from getLayer passes through as null.
     */
    private fun getGroundInspectionsSurface(): MapsurfaceGroundInspections? {
        return parentManager.getLayer(Mapsurface.Type.MAP_LAYER_GROUND_INSPECTIONS) as MapsurfaceGroundInspections?
    }

    /**
     * The mode keeps its own WeakReference to the manager's current provider. If the manager has
     * no map, map.get() returns null.
     */
    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        mapFragment = parentManager.mapFragment
        map = WeakReference(parentManager.map?.get())
    }

    override fun display() {
        parentManager.setSingleField(field)
        if(agroper != null) {
            // The layer is added before it is looked up, so the lookup can find it. If it is still
            // absent, the safe call skips putData.
            parentManager.addLayer(Mapsurface.Type.MAP_LAYER_GROUND_INSPECTIONS)
            val layer = getGroundInspectionsSurface()
            layer?.putData(agroper)
        }
    }

    override fun update() {
        // Do nothing
    }

    /**
     * Rereads the manager's provider after the map changes. The menu listener reads this property
     * at click time, so it passes the current map to the dialog.
     */
    override fun updateMap() {
        map = WeakReference(parentManager.map?.get())
    }

    override fun onCameraIdle() {
        // Do nothing
    }

    override fun createOptionsMenu(menu: Menu) {
        menu.add(R.string.map_layer).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.ic_menu_map_type)

            // Returning true marks the click as handled. No dialog opens when there is no main
            // activity.
            this.setOnMenuItemClickListener {
                AgrohistoryApp.mainActivity?.let {
                    MapTypeDialog(it as AppCompatActivity, map)
                }
                true
            }
        }
    }

    override fun getTitle(): String {
        // Picks the title format. A Cropfield gets field_no, any other shape gets section_no, and
        // either is filled with the field's title. With no field, titleId is null and the generic
        // map title is used.
        val titleId = field?.let {
            if (it is Cropfield)
                R.string.field_no
            else
                R.string.section_no
        }
        return titleId?.let { AgrohistoryApp.getStringRes(it, field?.title) } ?: AgrohistoryApp.getStringRes(R.string.menuMap)
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun clear() {

    }

    /**
     * Removes the ground inspections layer even when display never added it, because no agroper
     * was given.
     */
    override fun cancel() {
        super.cancel()
        parentManager.clearShowField()
        parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_GROUND_INSPECTIONS)
    }

    override fun locationChanged(newLocation: Location?) {
        // Do nothing
    }

    override fun polygonsClickable() = false

    override fun value() = MapMode.Mode.MAP_MODE_SHOW_FIELD

    /**
     * agroper is written only when present, which makes the constructor read it back as null.
     */
    override fun saveState(bundle: Bundle) {
        bundle.putBoolean("mapmode_field_is_cropfield", field is Cropfield)
        if (field is Cropfield) {
            bundle.putParcelable("mapmode_field", field)
        } else {
            bundle.putParcelable("mapmode_field", field as GardeningSection?)
        }
        agroper?.let{
            bundle.putParcelable("mapmode_agroper", agroper)
        }
    }
}
