/*
 * Draws one marker per crop pile into the map's "CropPiles" markers collection and opens that
 * pile's card when a marker is tapped. The pile list is a var that updateCropPiles replaces, and
 * the one click listener set in init searches whichever list is current. It matches marker ids,
 * which show sets from pile ids. show rebuilds every marker from scratch, while hide and clearData
 * empty the collection, and updateCropPiles redraws only while the surface is visible.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import androidx.core.graphics.drawable.toBitmap
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.frg.croppile.CropPileFragment
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapPolygonOptions
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.GeoCoord

/**
 * Crop piles as markers (the icon of the pile's expiration type) at the pile's first coordinate;
 * a tap opens the pile's card.
 */
class MapsurfaceCropPiles(manager: MapManager, map: WeakReference<MapProvider>, cropPiles: List<CropPile>) :
    Mapsurface(manager, map) {

    companion object {
        const val Z_INDEX = 60f
    }

    private var cropPiles: List<CropPile> = cropPiles
    /**
     * map.get()!! throws NullPointerException during construction if the weak reference has
     * already been cleared.
     */
    private val markersCollection: MarkersCollection = map.get()!!.getMarkersCollection("CropPiles")

    init {
        markersCollection.setOnMarkerClickListener { marker ->
            val cropPile = this.cropPiles.firstOrNull { it.id == marker.id } ?: return@setOnMarkerClickListener false
            AgrohistoryApp.mainActivity?.setCurrentFragment(CropPileFragment.newInstance(1, cropPile), true, manager.state)
            true
        }
    }

    fun updateCropPiles(cropPiles: List<CropPile>) {
        this.cropPiles = cropPiles
        // While the surface is hidden only the list is stored, and the next show draws it.
        if (isVisible) {
            clearData()
            show()
        }
    }

    override fun show() {
        valid = true
        super.show()
        markersCollection.clear()
        cropPiles.forEach { cp ->
            val point = cp.coordinates?.firstOrNull() ?: return@forEach
            markersCollection.addMarker(
                markersCollection.createMarkerOptions()
                    .id(cp.id)
                    .icon(cp.mapIcon.toBitmap())
                    .position(GeoCoord(point.latitude, point.longitude))
                    .anchor(IconAnchor.BOTTOM)
                    .zIndex(Z_INDEX.toDouble())
            )
        }
    }

    override fun hide() {
        super.hide()
        clearData()
    }

    override fun clearData() {
        super.clearData()
        // A failed clear is recorded in Crashlytics and printed, not rethrown, so hide still
        // completes.
        try {
            markersCollection.clear()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    override fun createPolygonOptions(shape: List<GeoCoord>): MapPolygonOptions? = null

    override fun getZIndex(): Float = Z_INDEX
}
