/*
 * Shows the samples of one chosen field or section on top of what the parent show-field mode
 * draws, adding its own samples layer after the parent's objects and removing it on cancel. A
 * detailed-view flag is read from app preferences at initialize and passed to the layer when it is
 * added. An overflow menu item flips the flag, saves it back and pushes it to the live layer. The
 * sample list is saved and restored through its own Bundle key alongside the parent's state.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import java.io.Serializable

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceFitans
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.FitanLite

/**
 * Режим отображения проб выбранного поля или секции на карте
 */
class MapModeFitans : MapmodeShowField {
    /** Все пробы (в том числе и секционные) */
    val fitoanalyzes: List<FitanLite?>

    /**
     * Mirrors the stored preference; it stays false until initialize reads it.
     */
    private var isDetailedView = false

    constructor(field: DrawableShape?, fitoanalyzes: List<FitanLite>) : super(field) {
        this.fitoanalyzes = fitoanalyzes
    }

    constructor(bundle: Bundle) : super(bundle) {
        this.fitoanalyzes =
            bundle.getSerializable("mapmode_fitans") as List<FitanLite?>? ?:
                emptyList()
    }
    private fun getFitansMapLayer(): MapsurfaceFitans? {
        // Null when the manager holds no samples layer yet, for example before display, so callers
        // use a safe call.
        return parentManager.getLayer(Mapsurface.Type.MAP_LAYER_FITANS) as MapsurfaceFitans?
    }

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        isDetailedView = AgrohistoryApp.prefs.getBoolean(PREF_FITAN_DETAILED_VIEW, false)
    }
    override fun display() {
        super.display()
        parentManager.addLayer(Mapsurface.Type.MAP_LAYER_FITANS, fitoanalyzes, isDetailedView)
    }

    override fun value(): MapMode.Mode {
        return MapMode.Mode.MAP_MODE_FITANS
    }

    /**
     * A Cropfield gets the field title string, any other shape the section one; both are filled
     * with the shape's title.
     */
    override fun getTitle(): String {
        return AgrohistoryApp.getStringRes(
            if (field is Cropfield) R.string.fitan_list_title else R.string.fitan_list_title_for_section,
            field?.title
        )
    }

    override fun createOptionsMenu(menu: Menu) {
        super.createOptionsMenu(menu)
        val image = menu.add(R.string.fitan_detailed_view)
        image.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        image.setCheckable(true)
        image.setChecked(isDetailedView)
        image.setOnMenuItemClickListener { item ->
            item.isChecked = !item.isChecked
            isDetailedView = item.isChecked()
            AgrohistoryApp.prefs.edit().putBoolean(PREF_FITAN_DETAILED_VIEW, isDetailedView)
                .apply()
            if (item.isChecked()) {
                Toast.makeText(
                    AgrohistoryApp.getContext(), R.string.fitan_detailed_view_on,
                    Toast.LENGTH_LONG
                )
                    .show()
            } else {
                Toast.makeText(
                    AgrohistoryApp.getContext(),
                    R.string.fitan_detailed_view_off, Toast.LENGTH_LONG
                )
                    .show()
            }

            // Updates the already shown layer directly, so the change appears without re-adding
            // it; returning false leaves the click to normal menu handling.
            getFitansMapLayer()?.detailedView = item.isChecked()
            false
        }
    }

    override fun saveState(bundle: Bundle) {
        super.saveState(bundle)
        bundle.putSerializable("mapmode_fitans", fitoanalyzes as Serializable?)
    }

    override fun cancel() {
        super.cancel()
        parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_FITANS)
    }

    companion object {
        private const val PREF_FITAN_DETAILED_VIEW = "fitan_detailed_view"
    }

}
