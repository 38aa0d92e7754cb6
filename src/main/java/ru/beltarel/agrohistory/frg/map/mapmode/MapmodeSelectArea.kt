/*
 * Records an area as a list of location fixes and hands it back to the screen that opened this map
 * mode. A start/pause button turns recording on and off. While recording, a daemon timer asks the
 * manager for the current location every few seconds and appends each fix that differs from the
 * previous one. The points are drawn as a polyline on the select-area layer and through
 * `showSquare` on the distance layer. The finish button delivers three or more points as a
 * fragment result, optionally with a comment, and then triggers the main activity's back action.
 * `initialize` must run before `display` and `cancel`, because they use `parentManager` and
 * `mapFragment`; `saveState` and the Bundle constructor carry `points`, `state` and `lastPoint`
 * across recreation.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.setFragmentResult
import com.google.android.gms.maps.model.LatLng
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceDistance
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceSelectArea
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.util.Alerts

class MapmodeSelectArea : MapMode {

    /**
     * The request and result keys must match what the receiver reads from the fragment result
     * bundle built in `reportSelectedPoints`.
     */
    companion object {
        const val SELECTED_AREA_REQUEST_KEY = "selected_area"
        const val SELECTED_AREA_RESULT_KEY_POINTS = "points"
        const val SELECTED_AREA_RESULT_KEY_COMMENT = "comment"

        private const val TAG = "MapmodeSelectArea"
        /**
         * Milliseconds between location samples while recording; the first sample is taken at once
         * because the timer is scheduled with zero delay.
         */
        private const val SELECT_AREA_TICK_PERIOD = 5000L
    }

    private lateinit var parentManager: MapManager
    private lateinit var mapFragment : WeakReference<MapFragmentAdv>
    /**
     * Starts empty and is replaced in `updateMap` only when the manager returns a provider, so
     * camera moves are skipped until then.
     */
    private var map : WeakReference<MapProvider?> = WeakReference(null)

    /**
     * Non-null only between `startSelectArea` and a pause or report; the null check in
     * `startSelectArea` stops a second timer from being scheduled.
     */
    private var selectAreaTimer : Timer? = null

    private enum class State {
        IDLE,
        STARTED,
        PAUSED;

        companion object {
            /**
             * Maps a saved ordinal back to a state; any value without a match, such as 7, falls
             * back to IDLE.
             */
            fun fromInt(value: Int) : State {
                for (state in State.values()) {
                    if (state.ordinal == value)
                        return state
                }

                return IDLE
            }
        }
    }

    private var points : MutableList<GeoCoord> = mutableListOf()

    /**
     * Holds the last accepted fix so that repeated identical fixes are not appended twice; it is
     * saved and restored with the points.
     */
    private var lastPoint : GeoCoord? = null
    private var state = State.IDLE

    private var shapeToFocus: DrawableShape? = null
    /**
     * Set only by the shape constructor; when true, finishing asks for a comment before reporting.
     */
    private var needComment : Boolean = false

    constructor() {}

    /** Constructor to restore data from the bundle  */
    constructor(savedState: Bundle) {
        // Keys must match those written in `saveState`; a missing list restores as empty.
        points = savedState.getParcelableArrayList<GeoCoord>("points")?.toMutableList()
            ?: mutableListOf()
        state = State.fromInt(savedState.getInt("state", State.IDLE.ordinal))
        lastPoint = savedState.getParcelable("lastPoint")
    }

    constructor(points: List<GeoCoord> = emptyList()) {
        this.points = points.toMutableList()
    }

    constructor(shapeToFocus: DrawableShape?, needComment : Boolean) {
        this.shapeToFocus = shapeToFocus
        this.needComment = needComment
    }

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        mapFragment = manager.getMapFragment()

        updateMap()

        mapFragment.get()?.butSelectAreaStart?.visibility = View.VISIBLE
        // While recording, one last sample is requested and recording pauses at once; the sample
        // is added later, when the location callback returns.
        mapFragment.get()?.butSelectAreaStart?.setOnClickListener {
            if (state == State.STARTED) {
                addPointToSelectedArea()
                pauseSelectArea()
            } else {
                startSelectArea()
            }
        }

        mapFragment.get()?.butSelectAreaFinish?.visibility = View.VISIBLE
        mapFragment.get()?.butSelectAreaFinish?.setOnClickListener {
            when (state) {
                // While recording, finishing waits for one more location fix, adds it if it is a
                // new point, and then runs finishSelectArea.
                State.STARTED -> addPointToSelectedArea(finish = true)
                State.PAUSED -> finishSelectArea()
                // With nothing recorded, the points are replaced by those currently on the
                // distance layer, so a shape measured there can be submitted directly.
                State.IDLE -> {
                    points.clear()
                    val length = (parentManager.getLayer(Mapsurface.Type.MAP_LAYER_DISTANCE) as MapsurfaceDistance?)?.getPointsList()
                    if (length != null)
                        points.addAll(length.map { GeoCoord.fromLatLng(it) })
                    finishSelectArea()
                }
            }
        }

        // Hidden for the life of this mode and shown again in `cancel`.
        mapFragment.get()?.butMapStartScale?.visibility = View.GONE
    }

    override fun display() {
        parentManager.setSingleField(shapeToFocus)

        // The distance layer is recreated on each display so that it runs in MODE_SQUARE and shows
        // the current points.
        if (parentManager.hasLayer(Mapsurface.Type.MAP_LAYER_DISTANCE))
            parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_DISTANCE)
        parentManager.addLayer(Mapsurface.Type.MAP_LAYER_DISTANCE, MapsurfaceDistance.Mode.MODE_SQUARE)
        (parentManager.getLayer(Mapsurface.Type.MAP_LAYER_DISTANCE) as MapsurfaceDistance?)?.showSquare(points.map { it.toLatLng() })

        if (shapeToFocus != null) {
            parentManager.focusToShape(shapeToFocus!!)
        }
        else {
            parentManager.findMyLocation {
                if (it != null) {
                    map.get()?.animateCamera(LatLng(it.latitude, it.longitude), 17f)
                }
            }
        }

        parentManager.addLayer(Mapsurface.Type.MAP_LAYER_SELECT_AREA)

        getSurface()?.updateSelectedAreaPolyline(points)

        Log.i(TAG, "Existing points count: ${points.size}")

        // Resumes the restored state: STARTED schedules a new timer, and PAUSED only resets the
        // button icon.
        if (state == State.STARTED)
            startSelectArea()
        else if (state == State.PAUSED)
            pauseSelectArea()
    }

    override fun getTitle(): String {
        return AgrohistoryApp.getContext().getString(R.string.selecting_area)
    }

    override fun getSubtitle(): String? {
        return null
    }

    override fun createOptionsMenu(menu: Menu) {
    }

    override fun update() {
    }

    override fun locationChanged(newLocation: Location?) {
    }

    override fun cancel() {
        super.cancel()

        // Recording is stopped before the points are cleared so that no timer tick adds a point
        // after the clear.
        pauseSelectArea()

        parentManager.setSingleField(null)

        clearSelectedArea()

        mapFragment.get()?.butSelectAreaStart?.visibility = View.GONE
        mapFragment.get()?.butSelectAreaFinish?.visibility = View.GONE

        mapFragment.get()?.butMapStartScale?.visibility = View.VISIBLE

        parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_DISTANCE)
        parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_SELECT_AREA)
    }

    override fun value(): MapMode.Mode {
        return MapMode.Mode.MAP_MODE_SELECT_AREA
    }

    override fun clear() {
    }

    override fun saveState(bundle: Bundle) {
        // Written under the same keys that the Bundle constructor reads.
        bundle.putParcelableArrayList("points", points as ArrayList<GeoCoord>)
        bundle.putInt("state", state.ordinal)
        bundle.putParcelable("lastPoint", lastPoint)
    }

    override fun updateMap() {
        val mapProvider = parentManager.getMap()
        if (mapProvider != null)
            map = mapProvider
    }

    override fun onCameraIdle() {}
    override fun polygonsClickable(): Boolean {
        return true
    }

    /**
     * Returns null when the select-area layer has not been added, and callers then skip the
     * redraw.
     */
    private fun getSurface() = parentManager.getLayer(Mapsurface.Type.MAP_LAYER_SELECT_AREA) as MapsurfaceSelectArea?

    private fun addPointToSelectedArea(finish: Boolean = false) {
        // The fix is compared with `lastPoint` by equality, so a device standing still adds
        // nothing. When finishing, a missing or repeated fix still leads to `finishSelectArea`, so
        // the finish button always ends in a check.
        parentManager.findMyLocation {
            if (it == null) {
                if (finish)
                    finishSelectArea()
                return@findMyLocation
            }

            val point = GeoCoord(it.latitude, it.longitude)
            Log.i(TAG, "addPointToSelectedArea(): check $point")

            if (point == lastPoint) {
                if (finish)
                    finishSelectArea()
                return@findMyLocation
            }

            // Each new point moves the camera, redraws the polyline and, if the distance layer
            // exists, the square.
            lastPoint = point
            points.add(point)
            Log.i(TAG, "addPointToSelectedArea(): added, points count ${points.size}")

            map.get()?.animateCamera(point.toLatLng())

            getSurface()?.updateSelectedAreaPolyline(points)

            if (parentManager.hasLayer(Mapsurface.Type.MAP_LAYER_DISTANCE))
                (parentManager.getLayer(Mapsurface.Type.MAP_LAYER_DISTANCE) as MapsurfaceDistance?)?.showSquare(points.map { it.toLatLng() })

            if (finish) {
                finishSelectArea()
            }
        }
    }

    /**
     * A cancelled `java.util.Timer` cannot be rescheduled, so the field is cleared and the next
     * start creates a new one.
     */
    private fun pauseSelectArea() {
        state = State.PAUSED

        mapFragment.get()?.butSelectAreaStart?.setImageDrawable(AgrohistoryApp.getDrawableRes(android.R.drawable.ic_media_play))
        selectAreaTimer?.cancel()
        selectAreaTimer?.purge()
        selectAreaTimer = null
    }

    private fun clearSelectedArea() {
        points.clear()
        this.getSurface()?.updateSelectedAreaPolyline(points)
    }

    /**
     * A daemon timer thread does not keep the process alive. Calling this while a timer already
     * exists only updates the state and icon.
     */
    private fun startSelectArea() {
        state = State.STARTED

        mapFragment.get()?.butSelectAreaStart?.setImageDrawable(AgrohistoryApp.getDrawableRes(android.R.drawable.ic_media_pause))

        if (selectAreaTimer == null) {
            // Each tick calls `addPointToSelectedArea` from the timer's own thread, not the thread
            // that started recording.
            selectAreaTimer = Timer(true)

            val task: TimerTask = object : TimerTask() {
                override fun run() {
                    addPointToSelectedArea()
                }
            }

            selectAreaTimer?.scheduleAtFixedRate(task, 0, SELECT_AREA_TICK_PERIOD)
        }
    }

    private fun reportSelectedPoints(comment: String? = null) {
        // Stops sampling so that no points are appended after the result has been built.
        selectAreaTimer?.cancel()
        selectAreaTimer?.purge()
        selectAreaTimer = null

        val resultBundle = Bundle()
        resultBundle.putParcelableArrayList(SELECTED_AREA_RESULT_KEY_POINTS, points as ArrayList<GeoCoord>)
        // The comment key is written only when a comment exists, so receivers must handle its
        // absence.
        comment?.let {
            resultBundle.putString(SELECTED_AREA_RESULT_KEY_COMMENT, comment)
        }

        mapFragment.get()?.let {
            it.setFragmentResult(SELECTED_AREA_REQUEST_KEY, resultBundle) }
        // Leaving the screen is done through the main activity's back action after the result has
        // been set.
        AgrohistoryApp.getMainActivity()?.onBackPressed()
    }

    private fun finishSelectArea() {
        // A polygon needs at least three vertices; with two points, for example, an error is shown
        // and the mode and its points stay as they are.
        if (points.size < 3) { // not enough points for a polygon
            Alerts.showErrorInfoMessage(
                AgrohistoryApp.getStringRes(R.string.area_not_polygon),
                AgrohistoryApp.getMainActivity()
            )
        }
        else {
            // The dialog reuses the crop field name layout. Whatever text is in its field when
            // Done is pressed is reported, even if empty; the dialog has no other button.
            if (needComment) {
                val view = LayoutInflater.from(AgrohistoryApp.getMainActivity())
                    .inflate(R.layout.cropfield_name_dialog, null, false)

                AlertDialog.Builder(AgrohistoryApp.getMainActivity()!!)
                    .setTitle(R.string.comment)
                    .setView(view)
                    .setPositiveButton(R.string.done) { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        val et: EditText = view.findViewById(R.id.etCropfieldName)
                        val name = et.text.toString()
                        reportSelectedPoints(name)
                    }
                    .show()
            } else {
                reportSelectedPoints()
            }
        }
    }
}
