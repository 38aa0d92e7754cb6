/*
 * A map mode for recording field samples: when the manager initializes it, it shows and wires the
 * next-point, cancel-point and follow-location buttons, and on display it hands the plan samples
 * and recorded fact points to the app-wide SamplingsDrawer. Each location fix comes from the
 * manager's findMyLocation, passes a coarse-accuracy check, and goes to the drawer, which extends
 * a polyline to the current position. State survives recreation through saveState and the Bundle
 * constructor, which use the same keys. initialize must run before display, locationChanged or
 * cancel, because those read the lateinit manager and fragment references.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.content.Context
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.maps.model.LatLng
import java.io.Serializable
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.map.DrawableShape
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.SamplingsDrawer
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.obj.Cropfield
import ru.beltarel.agrohistory.obj.GardeningSection
import ru.beltarel.agrohistory.obj.GeoCoord
import ru.beltarel.agrohistory.obj.SamplePointsData
import ru.beltarel.agrohistory.obj.SamplePointsDb

class MapmodeSampling : MapMode {
    private lateinit var parentManager: MapManager
    /**
     * Starts as a weak reference to null and is replaced only when the manager returns a map, so
     * addSampling skips the camera move until updateMap has found one.
     */
    private var map: WeakReference<MapProvider?>? = WeakReference(null)
    /**
     * Set in initialize; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var mapFragment: WeakReference<MapFragmentAdv>

    private val agroperId: String
    private val planSamples: List<SamplePointsData>
    private val factPoints: SamplePointsDb
    private val field: DrawableShape

    override fun value(): MapMode.Mode? {
        return MapMode.Mode.MAP_MODE_SAMPLING
    }

    constructor(agroperId: String, planSamples: List<SamplePointsData>, factPoints: SamplePointsDb, field: DrawableShape) {
        this.agroperId = agroperId
        this.planSamples = planSamples
        this.factPoints = factPoints
        this.field = field
    }

    @Suppress("UNCHECKED_CAST")
    constructor(savedState: Bundle) {
        this.agroperId = savedState.getString("mapmode_agroperId")!!
        this.planSamples = savedState.getSerializable("mapmode_planSamples") as List<SamplePointsData>
        this.factPoints = savedState.getSerializable("mapmode_factPoints") as SamplePointsDb
        val f: DrawableShape = if (savedState.getBoolean("mapmode_field_is_cropfield")) {
            savedState.getParcelable<Cropfield>("mapmode_field")!!
        } else {
            savedState.getParcelable<GardeningSection>("mapmode_field")!!
        }
        this.field = f
    }

    override fun saveState(bundle: Bundle) {
        bundle.putString("mapmode_agroperId", this.agroperId)
        bundle.putSerializable("mapmode_planSamples", this.planSamples as Serializable)
        bundle.putSerializable("mapmode_factPoints", this.factPoints as Serializable?)
        // The field must be a Cropfield or a GardeningSection; any other DrawableShape fails the
        // cast in the else branch.
        bundle.putBoolean("mapmode_field_is_cropfield", this.field is Cropfield)
        if (this.field is Cropfield) {
            bundle.putParcelable("mapmode_field", this.field)
        } else {
            bundle.putParcelable("mapmode_field", this.field as GardeningSection)
        }
    }

    override fun createOptionsMenu(menu: Menu) {}

    override fun getSubtitle(): String? {
        return null
    }

    override fun getTitle(): String {
        return AgrohistoryApp.getStringRes(R.string.mapmode_samplings_title)
    }

    override fun polygonsClickable(): Boolean {
        return false
    }

    override fun onCameraIdle() {}

    override fun clear() {}

    override fun update() {}

    /**
     * A null fix shows the follow button so the user can restart tracking. A real fix extends the
     * drawer's polyline to that position.
     */
    override fun locationChanged(newLocation: Location?) {
        if (newLocation == null) {
            mapFragment.get()?.butFollowMyLocation?.show()
        } else {
            samplingsDrawer()?.drawPolylineToCurrent(GeoCoord(newLocation.latitude, newLocation.longitude))
        }
    }

    override fun initialize(manager: MapManager) {
        super.initialize(manager)

        // The manager must be stored before updateMap runs, because updateMap reads parentManager.
        this.parentManager = manager
        this.updateMap()

        this.mapFragment = manager.getMapFragment()

        this.mapFragment.get()?.butFollowMyLocation?.visibility = View.VISIBLE
        this.mapFragment.get()?.butMapNextPoint?.visibility = View.VISIBLE
        this.mapFragment.get()?.butMapCancelPoint?.visibility = View.VISIBLE
        // The scale button stays hidden while sampling and comes back in cancel.
        this.mapFragment.get()?.butMapStartScale?.visibility = View.GONE

        this.mapFragment.get()?.butMapNextPoint?.setOnClickListener(
            NextPointListener()
        )
        this.mapFragment.get()?.butMapCancelPoint?.setOnClickListener(
            CancelPointListener()
        )

        this.parentManager.enableArrowCursorMode()
        this.mapFragment.get()?.butFollowMyLocation?.setOnClickListener(View.OnClickListener {
            parentManager.startFollowingMyLocation()
            mapFragment.get()?.butFollowMyLocation?.hide()
        })
        this.parentManager.setCurrField(this.field)
    }

    private inner class CancelPointListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Removal is guarded on at least one fact point existing. The polyline is then redrawn
            // from the new last point to the current position.
            if ((samplingsDrawer() != null) && (samplingsDrawer()!!.factPointsCount > 0)) {
                samplingsDrawer()?.removeLastFactPoint()
                samplingsDrawer()?.drawPolylineToCurrent()
            }
        }
    }

    private inner class NextPointListener : View.OnClickListener {
        override fun onClick(v: View) {
            // findMyLocation answers through a callback; a null result records nothing and only
            // shows a toast.
            parentManager.findMyLocation { location ->
                if (location == null) {
                    Toast.makeText(AgrohistoryApp.context, AgrohistoryApp.getStringRes(R.string.sampling_no_location), Toast.LENGTH_LONG).show()
                } else {
                    // A coarse fix is recorded only after the user confirms it
                    if (location.accuracy > 50) {
                        // Location accuracy is a radius in metres, so a fix of 80 m opens this
                        // dialog while a fix of 30 m is added at once. Cancel closes the dialog
                        // without recording. The !! throws if the fragment has already been
                        // collected.
                        val context: Context = mapFragment.get()!!.requireContext()
                        AlertDialog.Builder(context)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.sampling_location_is_coarse)
                            .setPositiveButton(
                                R.string.go_on
                            ) { _, _ -> addSampling(location) }
                            .setNegativeButton(android.R.string.cancel, null)
                            .create()
                            .show()
                    } else {
                        addSampling(location)
                    }
                }
            }
        }
    }

    /**
     * Records the fix, redraws the polyline to it, and centres the camera on it when a map is
     * available.
     */
    private fun addSampling(loc: Location) {
        samplingsDrawer()?.addSampling(loc)
        samplingsDrawer()?.drawPolylineToCurrent()
        map?.get()?.animateCamera(LatLng(loc.latitude, loc.longitude))
    }

    override fun display() {
        this.initSamplings()
    }

    /**
     * The drawer lives on AgrohistoryApp rather than on this mode, so its points outlive this
     * object.
     */
    private fun samplingsDrawer(): SamplingsDrawer? {
        return AgrohistoryApp.samplingsDrawer
    }

    /**
     * An existing drawer is reused after clearAll rather than replaced. With an empty plan the
     * drawer still gets the view and data, but it gets no map and sampling is not started.
     */
    private fun initSamplings() {
        if (samplingsDrawer() == null) {
            AgrohistoryApp.samplingsDrawer = SamplingsDrawer()
        } else {
            samplingsDrawer()?.clearAll()
        }
        samplingsDrawer()?.setView(mapFragment.get()!!.rootView)
        samplingsDrawer()?.setPlanSamplesValues(planSamples)
        samplingsDrawer()?.factPoints = factPoints
        if (planSamples.isNotEmpty()) {
            samplingsDrawer()?.setMap(mapFragment)
            samplingsDrawer()?.startSampling()
            samplingsDrawer()?.drawPolylineToCurrent()
        }
    }

    private fun clearSamplings() {
        if (samplingsDrawer() != null) {
            samplingsDrawer()?.clearAll()
        }
        // Undoes the enableArrowCursorMode call made in initialize.
        parentManager.disableArrowCursorMode()
    }

    /**
     * Keeps the previous map when the manager returns null, so a temporary loss of the map does
     * not clear the reference.
     */
    override fun updateMap() {
        val newMap = this.parentManager.getMap()
        if (newMap != null) {
            this.map = newMap
        }
    }

    override fun cancel() {
        super.cancel()
        // Saving comes before clearSamplings, so the drawer's points are stored under the agroper
        // id before clearAll runs.
        AgrohistoryApp.samplingsDrawer?.saveSampling(agroperId)
        this.clearSamplings()
        this.parentManager.clearShowField()
        // These buttons become INVISIBLE rather than GONE, and the scale button hidden in
        // initialize is shown again.
        this.mapFragment.get()?.butFollowMyLocation?.visibility = View.INVISIBLE
        this.mapFragment.get()?.butMapNextPoint?.visibility = View.INVISIBLE
        this.mapFragment.get()?.butMapCancelPoint?.visibility = View.INVISIBLE
        this.mapFragment.get()?.butMapStartScale?.visibility = View.VISIBLE
    }
}
