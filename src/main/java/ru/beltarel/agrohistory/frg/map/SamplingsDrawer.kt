/*
 * Draws a soil-sampling session on a map: planned sample points as numbered green markers with
 * their polygons, and points actually taken as numbered blue markers, each set joined by its own
 * line. setMap must run first, since it binds the map and view holder and creates the three lines;
 * setPlanSamplesValues and factPoints are then filled and startSampling redraws everything.
 * addSampling and removeLastFactPoint keep the markers and the factPoints store in step, and
 * saveSampling writes the marker positions to the database and resets the drawer. The map and view
 * are held weakly, so every drawing step is silently skipped once they are gone.
 */
package ru.beltarel.agrohistory.frg.map

import android.location.Location
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.SphericalUtil
import com.google.maps.android.ui.IconGenerator
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.util.Locale
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.db.AppDb
import ru.beltarel.agrohistory.frg.map.engine.MapMarker
import ru.beltarel.agrohistory.frg.map.engine.MapPolygon
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.GeoCoordAsArray
import ru.beltarel.agrohistory.obj.SamplePointsData
import ru.beltarel.agrohistory.obj.SamplePointsDb
import ru.beltarel.agrohistory.util.U

/**
 * Keeps planMarkers, factMarkers and rectangles as the only handles to what it added to the map,
 * so clearMarkers and clearAll can remove exactly those objects.
 */
class SamplingsDrawer {
    private val _planSamples = mutableListOf<SamplePointsData>()
    private val planMarkers = mutableListOf<MapMarker>()
    private val factMarkers = mutableListOf<MapMarker>()
    private val rectangles = mutableListOf<MapPolygon>()
    private val iconGenerator = IconGenerator(AgrohistoryApp.context)
    private var polyline: ru.beltarel.agrohistory.frg.map.engine.MapPolyline? = null
    private var factPolyline: ru.beltarel.agrohistory.frg.map.engine.MapPolyline? = null
    /**
     * Each drawing method reads this through get(), so nothing is drawn until setMap runs or after
     * the provider is collected.
     */
    private var map: WeakReference<MapProvider>? = null
    private var view: WeakReference<View?> = WeakReference<View?>(null)
    private var polylineToCurrentPoint: ru.beltarel.agrohistory.frg.map.engine.MapPolyline? = null
    private var mapFragment: WeakReference<MapFragmentAdv>? = null
    var factPoints: SamplePointsDb? = null

    fun setView(view: View?) {
        this.view = WeakReference(view)
    }

    fun setMap(mapFragment: WeakReference<MapFragmentAdv>) {
       // The fragment must still be alive here; the non-null assertion throws if the weak
       // reference is already cleared.
       val map = mapFragment.get()!!.getMap()
        this.map = map
        this.mapFragment = mapFragment
        // The three lines are created only here, so after clearAll has removed them no lines are
        // drawn until setMap is called again.
        map?.get()?.let { mapobj ->
            polyline = mapobj.addPolyline(
                mapobj.createPolylineOptions()
                    .geodesic(true)
                    .width(U.dp2px(5f).toFloat())
                    .zIndex(Z_INDEX_PLAN_LINE)
                    .color(AgrohistoryApp.getColorRes(R.color.colorPrimary))
            )

            factPolyline = mapobj.addPolyline(
                mapobj. createPolylineOptions()
                    .geodesic(true)
                    .width(U.dp2px(5f).toFloat())
                    .zIndex(Z_INDEX_FACT_LINE)
                    .color(AgrohistoryApp.getColorRes(android.R.color.holo_blue_dark))
            )
            // Dashed line from the user's location to the next planned point; it shares the plan
            // line's z-index.
            polylineToCurrentPoint = mapobj.addPolyline(
                mapobj. createPolylineOptions()
                    .geodesic(true)
                    .width(U.dp2px(5f).toFloat())
                    .zIndex(Z_INDEX_PLAN_LINE)
                    .color(AgrohistoryApp.getColorRes(R.color.colorPrimaryDark))
                    .dashed(true)
                )
        }
    }

    val planSamples: List<SamplePointsData>
        get() = _planSamples

    /**
     * Polygons with a null or empty coordinate list are skipped; the fill uses the stroke colour
     * with a lower alpha byte.
     */
    private fun addRectangle(item: SamplePointsData) {
        map?.get()?.let { mapobj ->
            item.polygon?.let { coords ->
                if (coords.isNotEmpty()) {
                    val options =
                        mapobj.createPolygonOptions()
                            .addAll(coords.toList())
                            .strokeWidth(U.dp2px(3f).toFloat())
                            .strokeColor(0xFF3289FF.toInt())
                            .fillColor(0x553289FF)
                            .zIndex(Z_INDEX_PLAN_SQUARE)
                    rectangles.add(mapobj.addPolygon(options))
                }
            }
        }
    }

    /**
     * Removes old markers and polygons first so repeated calls do not stack duplicates, then
     * rebuilds plan objects from _planSamples and fact markers from the stored factPoints.
     */
    fun startSampling() {
        clearMarkers()
        for (item in _planSamples) {
            addPlanRectangle(item)
        }
        showDistance()
        updatePolyline()
        factPoints?.points?.let { points ->
            for (point in points) {
                addFactMarker(point)
            }
        }
        (view.get()?.findViewById<LinearLayout>(R.id.measureValue))?.let { layout ->
            layout.visibility = View.VISIBLE
            // Drawable alpha runs from 0 to 255, so 170 leaves the panel background about
            // two-thirds opaque.
            layout.background?.alpha = 170
            layout.elevation = U.dp2px(10f).toFloat()
        }
    }

    /**
     * Removes the objects from the map only while the map is reachable, but always empties the
     * lists, so stale handles are never kept.
     */
    private fun clearMarkers() {
        map?.get()?.let { mapobj ->
            for (marker in planMarkers) {
                mapobj.removeMarker(marker)
            }
            for (marker in factMarkers) {
                mapobj.removeMarker(marker)
            }
            for (rectangle in rectangles) {
                mapobj.removePolygon(rectangle)
            }
        }

        planMarkers.clear()
        factMarkers.clear()
        rectangles.clear()

    }

    /**
     * Unlike clearMarkers it also drops the plan list, the fact store and all three lines, and
     * hides the measurement panel.
     */
    fun clearAll() {
        _planSamples.clear()
        factPoints = null
        clearMarkers()
        map?.get()?.let { mapobj ->
            polyline?.let {    mapobj.removePolyline(it) }
            polyline = null

            factPolyline?.let { mapobj.removePolyline(it) }
            factPolyline = null

            polylineToCurrentPoint?.let { mapobj.removePolyline(it) }
            polylineToCurrentPoint = null
        }
        (view.get()?.findViewById<LinearLayout>(R.id.measureValue))?.let { layout ->
            layout.visibility = View.INVISIBLE
        }
    }


    fun setPlanSamplesValues(planSamples: List<SamplePointsData>) {
        _planSamples.clear()
        _planSamples.addAll(planSamples)
    }

    /**
     * Does nothing while factPoints is null; the new marker is built from the store's last point,
     * so the store and factMarkers grow together.
     */
    fun addSampling(next: Location) {
        factPoints?.let{ db ->
            db.addPoint(GeoCoord(next.latitude,next.longitude))
            db.points?.let { points ->
                addFactMarker(points.last())
            }
        }
    }

    /**
     * Positions are read back from the fact markers, not from factPoints. On any exception the
     * error is printed, sent to Crashlytics and shown as a toast, and clearAll is not reached, so
     * the markers stay for another try.
     */
    fun saveSampling(operationId: String) {
        try {
            var samplePoint = SamplePointsDb(operationId, null, 1, "")

            for (marker in factMarkers) {
                samplePoint.addPoint(GeoCoordAsArray(marker.position.latitude, marker.position.longitude))
            }

            AppDb.getInstance().DAO().insertSamplePoints(samplePoint)

            clearAll()
            Log.i("saveSampling", "apply: save ok, operation_id = $operationId points count ${samplePoint.pointsCount()}")
        }
        catch (ex : Exception){
            ex.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ex)
            Toast.makeText(AgrohistoryApp.context, ex.localizedMessage,Toast.LENGTH_LONG).show()
        }
    }


    /**
     * The label is planMarkers.size+1, so labels count markers actually added: a sample with a
     * null point gets no marker, but its polygon is still drawn by addRectangle.
     */
    private fun addPlanRectangle(item: SamplePointsData) {
        item.point?.let { currentPoint ->
            map?.get()?.let { mapobj ->
                iconGenerator.setStyle((IconGenerator.STYLE_GREEN))
                planMarkers.add(
                    mapobj.addMarker(
                        mapobj.createMarkerOptions()
                            .icon(iconGenerator.makeIcon((planMarkers.size+1).toString()))
                            .position(currentPoint)
                            .zIndex(Z_INDEX_PLAN_MARKER)
                            .draggable(false)
                            .anchor(IconAnchor.BOTTOM)
                    )
                )
            }
        }
        addRectangle(item)
        showDistance()
        updatePolyline()
    }

    /**
     * Labels run 1, 2, 3 in insertion order; after removeLastFactPoint the next marker reuses the
     * freed number.
     */
    private fun addFactMarker(point: GeoCoord) {

        map?.get()?.let { mapobj ->
            iconGenerator.setStyle((IconGenerator.STYLE_BLUE))
            factMarkers.add(
                mapobj.addMarker(
                    mapobj.createMarkerOptions()
                        .icon(
                            iconGenerator.makeIcon(
                                String.format(
                                    Locale.getDefault(),
                                    "%d",
                                    factMarkers.size+1
                                )
                            )
                        )
                        .position(point)
                        .zIndex(Z_INDEX_FACT_MARKER)
                        .draggable(false)
                        .anchor(IconAnchor.BOTTOM)
                )
            )
        }

        showDistance()
        updatePolyline()
    }


    /**
     * Relies on marker index i matching point index i in factPoints, which addSampling keeps;
     * removes the same index from both, then refreshes the distance and lines.
     */
    fun removeLastFactPoint() {
        if (factMarkers.isNotEmpty()) {
            val lastMarkerIndex = factMarkers.size - 1

            factPoints?.removePoint(lastMarkerIndex)
            map?.get()?.removeMarker(factMarkers[lastMarkerIndex])
            factMarkers.removeAt(lastMarkerIndex)
            showDistance()
            updatePolyline()
        }
    }

    val factPointsCount: Int
        get() = factMarkers.size

    /**
     * Values above 1000 switch to kilometres with up to two decimals, e.g. 1534.2 gives 1.53 km
     * and 850.456 gives 850.46 m; exactly 1000 stays in metres. The decimal separator follows the
     * default locale.
     */
    private fun formatDistance(distance: Double): String {
        var dist = distance
        var unit = AgrohistoryApp.getStringRes(R.string.unit_m)
        if (distance > 1000) {
            dist = distance / 1000
            unit = AgrohistoryApp.getStringRes(R.string.unit_km)
        }
        return String.format(Locale.getDefault(), "%s %s", DecimalFormat("0.##").format(dist), unit)
    }

    /**
     * Empties the dashed line before the asynchronous location lookup, so if no location is
     * returned no stale line remains.
     */
    fun drawPolylineToCurrent() {
       if( mapFragment != null) {
           if (polylineToCurrentPoint != null) {
               polylineToCurrentPoint?.points = listOf<GeoCoord>()
               AgrohistoryApp.mapManager.findMyLocation { location ->
                   if (location != null)
                       drawPolylineToCurrent(GeoCoord(location.latitude, location.longitude))
               }
           }
       }
    }



    /**
     * The next planned point to visit is the plan sample whose index equals the number of points
     * taken: with 3 plan points and 1 fact point it is planSamples[1]; with 3 fact points it is
     * null.
     */
    private val currentPoint: GeoCoord?
        get() {
            // если еще нет точек отбора проб, то берем первую план точку
            if(factPoints == null){
                if( planSamples.isNotEmpty())
                    return planSamples.get(0).point
            }
            else{
                val factPointsCount = factPoints!!.pointsCount()
                val planSize = planSamples.size
                if( planSize > factPointsCount){

                    return planSamples.get(factPointsCount).point
                }
            }
            return null
        }

    /**
     * Returns without drawing when there is no next planned point, leaving the line as it was.
     */
    fun drawPolylineToCurrent(point:GeoCoord){

        val nearPoint  = currentPoint
        if( nearPoint == null )
            return
        polylineToCurrentPoint?.points = listOf<GeoCoord>(point, nearPoint)
        showDistance(point, nearPoint)
    }

    /**
     * computeLength over a two-point list gives the geodesic distance between them, formatted with
     * U.formatDistance rather than the local formatter.
     */
    private fun showDistance(point1: GeoCoord, point2: GeoCoord) {

        val textViewTitleMeasure = view.get()?.findViewById<TextView>(R.id.textViewTitleMeasure)
        val textViewValueMeasure = view.get()?.findViewById<TextView>(R.id.textViewValueMeasure)

        val length = SphericalUtil.computeLength(listOf(point1,point2).map{ it.toLatLng()})

        textViewTitleMeasure?.let { it.text = AgrohistoryApp.getStringRes(R.string.measured_distance) }
        textViewValueMeasure?.let { it.text = U.formatDistance(length ) }
    }

    /**
     * Built from marker positions, so plan samples with a null point do not appear in the line or
     * the measured length.
     */
    private val planPointsList: List<GeoCoord>
        get() {
            val points: MutableList<GeoCoord> = ArrayList()
            for (marker in planMarkers) {
                points.add( marker.position)
            }
            return points
        }

    private val factPointsList: List<GeoCoord>
        get() {
            val points: MutableList<GeoCoord> = ArrayList()
            for (marker in factMarkers) {
                val point = marker.position
                points.add( point)
            }
            return points
        }


    /**
     * Shows the length of the planned route through the plan markers in order, not the distance
     * walked between fact points.
     */
    private fun showDistance() {
        val textViewTitleMeasure = view.get()?.findViewById<TextView>(R.id.textViewTitleMeasure)
        val textViewValueMeasure = view.get()?.findViewById<TextView>(R.id.textViewValueMeasure)

        val length = SphericalUtil.computeLength(planPointsList.map{ it.toLatLng()})
        textViewTitleMeasure?.let { it.text = AgrohistoryApp.getStringRes(R.string.measured_distance) }
        textViewValueMeasure?.let { it.text = formatDistance(length ) }
    }

    /**
     * Both lines are rebuilt from the marker lists on each change, so they always follow the
     * current markers in insertion order.
     */
    private fun updatePolyline() {
        polyline?.let { polyline ->
            polyline.points = planPointsList
        }

        factPolyline?.let{  factPolyline ->
            factPolyline.points = factPointsList
        }

    }

    /**
     * Polygons sit lowest at 45, then plan line and plan markers, with the fact line and fact
     * markers on top so taken points are never hidden by the plan.
     */
    companion object {
        private const val Z_INDEX_PLAN_LINE = 50.0
        private const val Z_INDEX_PLAN_MARKER = 51.0
        private const val Z_INDEX_FACT_LINE = 52.0
        private const val Z_INDEX_FACT_MARKER = 53.0
        private const val Z_INDEX_PLAN_SQUARE = 45.0
    }

}
