/*
 * Lets the user pick a field or section by tapping it on the map, then confirms the choice in a
 * dialog. The callback is set at construction; initialize stores the manager, takes the fragment
 * and map references and installs the field-click handler, and cancel removes that handler again.
 * A confirmed pick calls the callback and then triggers back navigation through the main activity.
 * The only menu item opens the map type dialog with the stored map reference.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.maps.model.LatLng

import java.lang.ref.WeakReference
import java.util.function.Function

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.MapTypeDialog
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.Cropfield

/**
 * Режим выбора поля, которое нужно выделить на карте
 */
class MapModePickField(onFieldPicked: Function<DrawableShape?, Boolean>) : MapMode {
    private lateinit var parentManager: MapManager
    /**
     * Both references start empty and are filled by initialize and updateMap; holding them weakly
     * does not keep the fragment or map provider alive.
     */
    private var mapFragment = WeakReference<MapFragmentAdv>(null)
    private var map = WeakReference<MapProvider>(null)
    val callback: Function<DrawableShape?, Boolean>
    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        mapFragment = manager.mapFragment
        updateMap()
        parentManager.setOnFieldClick { shape: DrawableShape?, _: LatLng ->
            if (shape == null) {
                return@setOnFieldClick false
            }
            val fragment = mapFragment.get()
            val builder = AlertDialog.Builder(fragment!!.requireContext())
            if (shape is Cropfield) {
                builder.setTitle(
                    AgrohistoryApp.getStringRes(
                        R.string.field_no,
                        shape.title
                    )
                )
            } else {
                builder.setTitle(
                    AgrohistoryApp.getStringRes(
                        R.string.section_no,
                        shape.title
                    )
                )
            }
            // Choosing passes the shape to the callback and then calls onBackPressed on the main
            // activity, if there is one; cancelling only closes the dialog.
            builder.setPositiveButton(R.string.choose) { _, _ ->
                callback.apply(
                    shape
                )
                val mainActivity = AgrohistoryApp.getMainActivity()
                mainActivity?.onBackPressed()
            }
            builder.setNegativeButton(android.R.string.cancel, null)
            builder.create().show()
            true
        }
    }

    override fun locationChanged(newLocation: Location?) {}
    override fun onCameraIdle() {}
    override fun display() {}
    override fun clear() {}
    override fun getTitle(): String {
        return AgrohistoryApp.getStringRes(R.string.select_field)
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun value(): MapMode.Mode {
        return MapMode.Mode.MAP_MODE_PICK_FIELD
    }

    override fun polygonsClickable(): Boolean {
        return true
    }

    override fun createOptionsMenu(menu: Menu) {
        val image = menu.add(R.string.map_layer)
        image.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        image.setIcon(R.drawable.ic_menu_map_type)
        image.setOnMenuItemClickListener{
            val mainActivity = AgrohistoryApp.getMainActivity()
            if (mainActivity != null) {
                MapTypeDialog(mainActivity, map)
            }
            true
        }
    }

    override fun saveState(bundle: Bundle) {
        TODO("Not yet implemented")
    }

    override fun update() {}

    override fun cancel() {
        super.cancel()
        parentManager.setOnFieldClick(null)
    }

    override fun updateMap() {
        // Keeps the previous reference when the manager has no map, so a null map does not replace
        // the last known one.
        val map = parentManager.map
        if (map != null) {
            this.map = map
        }
    }


    /**
     * Runs at construction, so the callback is set before initialize installs the click handler
     * that uses it.
     */
    init {
        callback = onFieldPicked
    }
}
