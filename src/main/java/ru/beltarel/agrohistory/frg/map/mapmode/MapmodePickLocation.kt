/*
 * A map mode that shows one field and lets the user put a single marker inside it, then hands the
 * marker's position back to the map fragment as a fragment result. It is built either from a
 * field, an optional starting location and a marker icon, or from a Bundle written by saveState.
 * initialize must run before display or cancel, because both use the markers collection it
 * fetches. display draws the optional starting marker and installs a field-tap handler that
 * replaces it; the Done menu item reports the position and navigates back, while cancel removes
 * the marker and the handlers.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.graphics.Bitmap
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult

import com.google.android.gms.maps.model.LatLng
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor

import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.obj.GeoCoord

class MapmodePickLocation : MapmodeShowField {
    private val currentLocation: GeoCoord?
    private val markerBitmap: Bitmap
    /**
     * Set only in initialize; reading it earlier throws.
     */
    private lateinit var markersCollection: MarkersCollection
    /**
     * The one marker currently shown, or null until a point is placed; Done refuses to finish
     * while it is null.
     */
    private var marker : MapMarker? = null

    companion object {
        /**
         * The picked position is stored under "result" in the bundle sent with this key.
         */
        const val LOCATION_RESULT_KEY = "location_result_key"
    }

    constructor(field: DrawableShape, currentLocation: GeoCoord?, markerBitmap: Bitmap) : super(field) {
        this.currentLocation = currentLocation
        this.markerBitmap = markerBitmap
    }
    /**
     * Reads the keys saveState writes; a bundle without "markerBitmap" makes this constructor
     * throw.
     */
    constructor(savedState: Bundle) : super(savedState) {
        currentLocation = savedState.getParcelable("currentLocation")
        markerBitmap = savedState.getParcelable("markerBitmap")!!
    }

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        markersCollection = (map.get()!! as MapProvider).getMarkersCollection(
            "pick_location"
        )
    }

    override fun update() {
    }

    override fun display() {
        super.display()
        parentManager.setSingleField(field)

        // Removing any earlier marker first lets display run again without stacking markers.
        marker?.let { markersCollection.removeMarker(it) }
        marker = null
        if (currentLocation != null)
            marker = markersCollection.addMarker(
                markersCollection.createMarkerOptions()
                    .icon(markerBitmap)
                    .position(currentLocation)
                    .zIndex(99.0)
                    .anchor(IconAnchor.BOTTOM)
            )

        // Tapping inside the shown field moves the marker to the tapped point
        parentManager.setOnFieldClick { shape: DrawableShape?, latLng: LatLng ->
            if (field?.guid == shape?.guid) {
                // Taps on a shape whose guid differs from the shown field's leave the marker
                // unchanged.
                marker?.let { markersCollection.removeMarker(it) }
                marker = markersCollection.addMarker(
                    markersCollection.createMarkerOptions()
                        .icon(markerBitmap)
                        .position(GeoCoord.fromLatLng(latLng))
                        .zIndex(99.0)
                        .anchor(IconAnchor.BOTTOM)
                )
            }
            // The handler returns true for every tap, whether or not the marker moved.
            true
        }
    }

    override fun getTitle(): String {
        return AgrohistoryApp.getStringRes(R.string.pick_location_title)
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun cancel() {
        super.cancel()
        marker?.let { markersCollection.removeMarker(it) }
        // After cancel, taps on fields no longer move any marker.
        parentManager.setOnFieldClick(null)
        parentManager.clearShowField()
    }

    override fun value() : MapMode.Mode {
        return MapMode.Mode.MAP_MODE_PICK_LOCATION
    }

    override fun saveState(bundle: Bundle) {
        super.saveState(bundle)
        bundle.putParcelable("markerBitmap", markerBitmap)
        // Only the starting location is saved, not a marker the user moved, so a restored mode
        // shows the original point again.
        bundle.putParcelable("currentLocation", currentLocation)
    }

    override fun locationChanged(newLocation: Location?) {
    }

    override fun polygonsClickable(): Boolean {
        return true
    }

    override fun createOptionsMenu(menu: Menu) {
        super.createOptionsMenu(menu)
        menu.add(R.string.done).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setIcon(R.drawable.ic_done_white_24dp)
            setOnMenuItemClickListener {
                // With no marker placed, a long toast asks for a location and the mode stays open;
                // otherwise the position is sent and back navigation leaves the mode.
                marker?.let {
                    (mapFragment.get() as MapFragmentAdv?)?.setFragmentResult(LOCATION_RESULT_KEY, bundleOf("result" to it.position))
                    AgrohistoryApp.mainActivity?.onBackPressed()
                } ?: Toast.makeText(AgrohistoryApp.mainActivity, R.string.pick_location_needed, Toast.LENGTH_LONG).show()
                true
            }
        }
    }

    override fun onCameraIdle() {
    }
}
