/*
 * Lets the user measure on the map by tapping points: each tap adds a draggable marker, a geodesic
 * polyline joins the markers in tap order, and a panel in the map fragment shows the path length
 * or, in square mode, the enclosed area. Any change to the points, whether adding, dragging or
 * closing, is followed by showDistance and then updatePolyline, so the panel and the line stay in
 * step with orderedMarkers. In square mode, once there are three points, the first marker offers
 * an info window that closes the shape; the next tap after closing discards the measurement and
 * starts a new one.
 */
package ru.beltarel.agrohistory.frg.map.mapsurface

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmapOrNull
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.databinding.SpinnerItemNarrowBinding
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapMarkerOptions
import ru.beltarel.agrohistory.frg.map.engine.MapPolyline
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.engine.MarkersCollection
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.U

class MapsurfaceDistance(manager: MapManager, map: WeakReference<MapProvider>, private val mode: Mode) :
    Mapsurface(manager, map) {

    enum class Mode { MODE_DISTANCE, MODE_SQUARE }

    override fun getZIndex() = 100f

    /**
     * Created in show and removed from the map in hide, so it is null before the first show and
     * points at a detached line while hidden.
     */
    private var polyline: MapPolyline? = null
    private val markersCollection: MarkersCollection
    /**
     * Tap order defines the measured path; after closing, the last entry repeats the clicked
     * marker's position.
     */
    private val orderedMarkers = arrayListOf<MapMarker>()
    /**
     * Set once the shape is closed, so the next addMarker starts over instead of extending the
     * closed ring.
     */
    private var isClose: Boolean = false

    init {
        markersCollection = map.get()!!.getMarkersCollection("Distance")
        // Recomputing while a marker is being dragged keeps the number and the line live, not only
        // updated when the drag ends.
        markersCollection.setOnMarkerDragListener {
            showDistance()
            updatePolyline()
        }
        markersCollection.setOnMarkerDragFinishedListener {
            showDistance()
            updatePolyline()
        }
        markersCollection.setOnInfoWindowClickListener(this::onInfoWindowClick)
        valid = true
    }

    // Closes the polygon by adding a marker at the clicked marker's position
    private fun onInfoWindowClick(markerId: String) {
        if (orderedMarkers.isEmpty()) return
        val markerFirst = orderedMarkers[0]
        // The info window view is only provided for the first marker, so the clicked marker is
        // normally the first one; an id not found in orderedMarkers is ignored.
        val clickedMarker = orderedMarkers.firstOrNull { it.id == markerId } ?: return
        markersCollection.hideInfoWindow(markerFirst)
        // With points A, B, C and a click on A, the list becomes A, B, C, A, so the polyline draws
        // the closing edge and the path ends where it started.
        orderedMarkers.add(markersCollection.addMarker(prepareMarker(clickedMarker.position)))
        showDistance()
        updatePolyline()
        isClose = true
    }

    override fun clearData() {
        super.clearData()
        orderedMarkers.clear()
        // The polyline object is kept and only emptied, so a later show or addMarker can reuse it.
        polyline?.points = emptyList()
        markersCollection.clear()
    }

    override fun hide() {
        super.hide()
        polyline?.let {
            map.get()?.removePolyline(it)
        }
        markersCollection.clear()
        // The measurement panel lives in the fragment view, and is reached through weak references
        // that may be gone, hence the null-safe chain.
        val mapFragment = manager.mapFragment.get() as MapFragmentAdv?
        val viewMeasure = mapFragment?.view?.findViewById<LinearLayout>(R.id.measureValue)
        viewMeasure?.visibility = View.GONE
        manager.setupMapClickable()
    }

    override fun show() {
        super.show()
        // The line is geodesic, like the spherical length and area shown in the panel, and it has
        // to exist before updatePolyline below can set its points.
        polyline = map.get()?.addPolyline(map.get()?.createPolylineOptions()!!
            .geodesic(true)
            .width(U.dp2px(5f))
            .zIndex(getZIndex())
            .color(AgrohistoryApp.getColorRes(R.color.colorPrimary)))
        showDistance()
        updatePolyline()
        // hide cleared the marker collection, so the markers are rebuilt from the positions still
        // held in orderedMarkers.
        updateMarkers()

        val mapFragment = manager.mapFragment.get() as MapFragmentAdv?
        val viewMeasure = mapFragment?.view?.findViewById<LinearLayout>(R.id.measureValue)
        viewMeasure?.visibility = View.VISIBLE
        viewMeasure?.background?.alpha = 170
        viewMeasure?.elevation = U.dp2px(10f)
        manager.setupMapClickable()
    }

    private fun showDistance() {
        val mapFragment = manager.mapFragment.get() as MapFragmentAdv?
        val textViewTitleMeasure = mapFragment?.view?.findViewById<TextView>(R.id.textViewTitleMeasure)
        val textViewValueMeasure = mapFragment?.view?.findViewById<TextView>(R.id.textViewValueMeasure)
        if (mode == Mode.MODE_SQUARE) {
            // SphericalUtil treats the list as a closed ring and returns 0 for fewer than three
            // points; a repeated closing point adds only a zero-length edge, so the area does not
            // change.
            val square = SphericalUtil.computeArea(getPointsList())
            textViewTitleMeasure?.text = AgrohistoryApp.getStringRes(R.string.measured_square)
            textViewValueMeasure?.text = U.formatSquare(square)
        } else {
            // Sums the segments along the open path: three points 100 m apart in sequence give 200
            // m.
            val distance = SphericalUtil.computeLength(getPointsList())
            textViewTitleMeasure?.text = AgrohistoryApp.getStringRes(R.string.measured_distance)
            textViewValueMeasure?.text = U.formatDistance(distance)
        }
    }

    /**
     * Shows the area of an arbitrary point list supplied by the caller, independent of the placed
     * markers and of mode.
     */
    fun showSquare(pointsList: List<LatLng>) {
        val mapFragment = manager.mapFragment.get() as MapFragmentAdv?
        val textViewTitleMeasure = mapFragment?.view?.findViewById<TextView>(R.id.textViewTitleMeasure)
        val textViewValueMeasure = mapFragment?.view?.findViewById<TextView>(R.id.textViewValueMeasure)
        val square = SphericalUtil.computeArea(pointsList)
        textViewTitleMeasure?.text = AgrohistoryApp.getStringRes(R.string.measured_square)
        textViewValueMeasure?.text = U.formatSquare(square)
    }

    private fun updatePolyline() {
        polyline?.points = getPointsListGeoCoord()
    }

    private fun prepareMarker(position: GeoCoord): MapMarkerOptions {
        return markersCollection.createMarkerOptions()
            .icon(AgrohistoryApp.getDrawableRes(R.drawable.marker_map_icon)?.toBitmapOrNull())
            .position(position)
            .anchor(IconAnchor.BOTTOM)
            .draggable(true)
    }

    private fun updateMarkers() {
        markersCollection.clear()
        orderedMarkers.indices.forEach {
            // Each entry is replaced by the newly added marker, so ids in orderedMarkers match the
            // collection again and info window clicks can find them.
            orderedMarkers[it] = markersCollection.addMarker(prepareMarker(orderedMarkers[it].position))
        }
    }

    fun getPointsList(): List<LatLng> = orderedMarkers.map { it.position.toLatLng() }
    private fun getPointsListGeoCoord(): List<GeoCoord> = orderedMarkers.map { it.position }

    fun addMarker(markerPosition: LatLng) {
        // Tapping after a closed shape clears all markers and the line before the new point
        // becomes the first of a fresh measurement.
        if (isClose) {
            clearData()
            isClose = false
        }
        orderedMarkers.add(markersCollection.addMarker(prepareMarker(GeoCoord.fromLatLng(markerPosition))))
        // Checked on every add from the third point on, so the provider is registered again each
        // time, always capturing the current first marker.
        if (orderedMarkers.size >= 3 && mode == Mode.MODE_SQUARE) {
            val markerFirst = orderedMarkers[0]
            markersCollection.setInfoWindowViewProvider {
                if (it == markerFirst) {
                    return@setInfoWindowViewProvider SpinnerItemNarrowBinding.inflate(
                        LayoutInflater.from(AgrohistoryApp.context)
                    ).run {
                        text1.text = AgrohistoryApp.getStringRes(R.string.close_polyline)
                        root
                    }
                }
                return@setInfoWindowViewProvider null
            }
            markersCollection.showInfoWindow(markerFirst)
        }
        showDistance()
        updatePolyline()
    }
}
