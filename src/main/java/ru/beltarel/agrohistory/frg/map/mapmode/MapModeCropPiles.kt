/*
 * Shows a set of crop piles as a map mode, either all of them or those of one field, and, for a
 * field, also lists them in a panel. After initialize() the mode observes the given LiveData, and
 * each new list goes through cropPilesObserver, which clears the crop pile layer, keeps the piles
 * that have coordinates, pushes them to the layer and calls display(). display() sets the single
 * field and subtitle, then waits for the next layout pass of the map fragment's root view to move
 * the camera and add the layer. cancel() undoes this: it stops observing, restores the start
 * button, empties the side list and removes the layer.
 */
package ru.beltarel.agrohistory.frg.map.mapmode

import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import java.lang.ref.WeakReference
import ru.beltarel.agrohistory.AgrohistoryApp
import ru.beltarel.agrohistory.R
import ru.beltarel.agrohistory.frg.croppile.CropPileFragment
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv
import ru.beltarel.agrohistory.frg.map.MapTypeDialog
import ru.beltarel.agrohistory.frg.map.engine.MapManager
import ru.beltarel.agrohistory.frg.map.engine.MapProvider
import ru.beltarel.agrohistory.frg.map.mapsurface.Mapsurface
import ru.beltarel.agrohistory.frg.map.mapsurface.MapsurfaceCropPiles
import ru.beltarel.agrohistory.obj.CropPile
import ru.beltarel.agrohistory.obj.Cropfield

/**
 * The secondary constructor wraps a fixed list in MutableLiveData, so both ways of building the
 * mode share one observer-driven path.
 */
class MapModeCropPiles(private val cropPilesLive: LiveData<List<CropPile>>, val field: Cropfield? = null): MapMode {
    companion object {
        val TAG: String = MapModeCropPiles::class.java.simpleName
    }

    private lateinit var parentManager: MapManager
    private lateinit var mapFragment: WeakReference<MapFragmentAdv>

    /**
     * Starts empty and is filled by updateMap(); the map type dialog is handed this reference.
     */
    private var map = WeakReference<MapProvider>(null)

    /**
     * True after each new list arrives and false after the first layout pass has run, so later
     * display() calls move the camera only when the data has changed.
     */
    private var needToAdjustZoom = true
    var cropPiles: List<CropPile>? = null
        private set

    constructor(cropPiles: List<CropPile>, field: Cropfield?) :
            this(MutableLiveData<List<CropPile>>(cropPiles), field)

    /**
     * clear() runs first, so old markers leave the layer before the filtered list is stored and
     * pushed to it.
     */
    private val cropPilesObserver = Observer<List<CropPile>> { cps ->
        clear()
        cropPiles = cps.filter { it.coordinates != null }

        needToAdjustZoom = true

        // cropPiles was just assigned a non-null list, so the assertion holds here.
        getCropPilesLayer()?.updateCropPiles(cropPiles!!)
        display()

    }

    private fun getCropPilesLayer(): MapsurfaceCropPiles? {
        return parentManager.getLayer(Mapsurface.Type.MAP_LAYER_CROP_PILES)
                as MapsurfaceCropPiles?
    }

    override fun display() {
        // Until the observer has delivered a list, display() does nothing.
        if (cropPiles == null) return

        if (field != null) {
            parentManager.setSingleField(field)
        }

        AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())
        // The camera move and the layer add are deferred to the next global layout of the
        // fragment's root view.
        mapFragment.get()?.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself on its first call, so each display() call yields
                    // at most one camera adjustment.
                    mapFragment.get()?.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)

                    val boundsBuilder = LatLngBounds.builder()
                    val points = ArrayList<LatLng>()

                    var zoomForSinglePoint = false
                    // Only the first coordinate of each pile is used. zoomForSinglePoint turns
                    // true as soon as any pile has at least one coordinate, so an all-empty list
                    // leaves the camera where it is.
                    cropPiles?.forEach {
                        it.coordinates?.let { c ->
                            if (c.isNotEmpty()) {
                                val p = LatLng(c[0].latitude, c[0].longitude)
                                boundsBuilder.include(p)
                                points.add(p)
                                zoomForSinglePoint = true
                            }
                        }
                    }

                    if (needToAdjustZoom && zoomForSinglePoint) {
                        parentManager.moveCamera(
                            if (field != null) field.boundaries // Adjust with the field
                            else {
                                // Here we have a case when we want to display all crop
                                // piles from one and only field. If not so, simply display by
                                // the coords
                                val groups = points.groupBy { it }
                                // groupBy on the points merges identical coordinates. One group
                                // means every located pile sits at the same spot, for example
                                // three piles all at one point, and the camera then frames the
                                // first pile's field boundaries instead of a zero-size bounds box.
                                if (groups.size == 1) {
                                    cropPiles!![0].cropField!!.boundaries
                                } else
                                    boundsBuilder.build()
                            }
                        )
                    }
                    // This is cleared even when no move happened, so a list with no usable
                    // coordinates does not trigger a move on a later display() call.
                    needToAdjustZoom = false

                    // Add layer
                    parentManager.addLayer(Mapsurface.Type.MAP_LAYER_CROP_PILES, cropPiles)
                }
            })

        // The extra list panel is shown only in field mode, and the returned container, when
        // present, receives the Compose list.
        val list = mapFragment.get()?.setAdditionalListVisible(field != null)
        if (field != null && list != null) {
            displayList(list)
        }
    }

    private fun displayList(parent: ViewGroup) {
        val ctx = mapFragment.get()!!.requireContext()
        // Each call adds a new ComposeView to the parent. cancel() later empties that container
        // with removeAllViews().
        val composeView = ComposeView(ctx)
        parent.addView(composeView)
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        composeView.setContent {
            if (cropPiles == null || cropPiles!!.isEmpty()) {
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.no_crop_piles_on_field),
                        modifier = Modifier.fillMaxWidth(),
                        color = colorResource(id = R.color.textColorDark),
                        textAlign = TextAlign.Center
                    )
                }
            } else {
                LazyColumn(Modifier.fillMaxWidth()) {
                    // Items are read by index from cropPiles at composition time, with a safe call
                    // on each read.
                    items(cropPiles?.size ?: 0) { ix ->
                        cropPiles?.get(ix)?.let { cp ->
                            cp.CropPileListItem(Modifier, cp) { cropPileItem ->
                                val fragment = CropPileFragment
                                    .newInstance(1, cropPileItem)
                                // Tapping a row opens that pile's CropPileFragment through the
                                // main activity.
                                AgrohistoryApp.mainActivity?.setCurrentFragment(fragment, true, null)
                            }
                            Divider(startIndent = 8.dp)
                        }
                    }
                }
            }
        }
    }

    override fun initialize(manager: MapManager) {
        super.initialize(manager)
        parentManager = manager
        // parentManager must be set here before anything else, because updateMap(),
        // getCropPilesLayer() and display() all go through it.
        mapFragment = parentManager.getMapFragment() as WeakReference<MapFragmentAdv>
        updateMap()

        AgrohistoryApp.mainActivity?.setSubtitle(getSubtitle())

        // Hide "start" button:
        if (field != null) {
            val f = parentManager.getMapFragment().get() as MapFragmentAdv?
            f?.butMapStartScale?.visibility = View.GONE
        }

        // Observing comes last, after the manager and fragment references exist. Once the view
        // lifecycle is active, LiveData delivers its current value, which runs the observer and
        // display().
        cropPilesLive.observe(mapFragment.get()!!.viewLifecycleOwner, cropPilesObserver)
    }

    override fun update() { }

    /**
     * If the manager returns no map, the previous reference is kept.
     */
    override fun updateMap() {
        parentManager.getMap()?.let {
            map = it
        }
    }

    override fun saveState(bundle: Bundle) {
        TODO("Not yet implemented")
    }

    override fun createOptionsMenu(menu: Menu) {
        val item = menu.add(R.string.map_layer)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item.setIcon(R.drawable.ic_menu_map_type)
        // Returning true marks the click as handled. The dialog opens only while a main activity
        // is present.
        item.setOnMenuItemClickListener {
            // Show dialog
            if (AgrohistoryApp.mainActivity != null) {
                MapTypeDialog(
                    AgrohistoryApp.mainActivity!!,
                    map
                )
            }
            true
        }
    }

    override fun locationChanged(newLocation: Location?) { }

    override fun value(): MapMode.Mode {
        return MapMode.Mode.MAP_MODE_CROP_PILES
    }

    override fun getTitle(): CharSequence =
        if (field != null) {
            AgrohistoryApp.getStringRes(R.string.crop_piles_on_field, field.name)
        } else {
            AgrohistoryApp.getStringRes(R.string.crop_piles_map)
        }

    /**
     * Only piles with a non-empty coordinate list are counted, which matches the points placed on
     * the map.
     */
    override fun getSubtitle(): CharSequence {
            val n = cropPiles?.filter { cp ->
                cp.coordinates != null && cp.coordinates!!.isNotEmpty()
            }?.size ?: 0
            return when {
                n == 0  -> ""
                n % 100 in 10..20 -> AgrohistoryApp.getStringRes(R.string.crop_piles_count2, n)
                // Plural choice by count: last two digits of 10 to 20 always take count2 (12, 111),
                // otherwise a last digit of 1 takes count (21, 31), 2 to 4 takes count1 (22, 43),
                // and the rest take count2 (25, 30).
                n % 10 == 1 -> AgrohistoryApp.getStringRes(R.string.crop_piles_count, n)
                n % 10 in 2..4 -> AgrohistoryApp.getStringRes(R.string.crop_piles_count1, n)
                else -> AgrohistoryApp.getStringRes(R.string.crop_piles_count2, n)
            }
        }

    override fun cancel() {
        super.cancel()
        // Removing the observer first means no later list can redraw the layer or list while the
        // mode is being torn down.
        cropPilesLive.removeObserver(cropPilesObserver)

        // Show "start" button again:
        (parentManager.getMapFragment().get() as MapFragmentAdv?)?.butMapStartScale?.visibility =
            View.VISIBLE

        (parentManager.getMapFragment().get() as MapFragmentAdv?)?.setAdditionalListVisible(false)
            ?.removeAllViews()

        // Remove layer
        parentManager.clearShowField()
        // The layer is removed from the manager, and clear() then also asks any layer the manager
        // still returns to drop its data.
        parentManager.removeLayer(Mapsurface.Type.MAP_LAYER_CROP_PILES)
        clear()

        AgrohistoryApp.mainActivity?.setDefaultSubtitle()
    }

    override fun onCameraIdle() { }

    override fun polygonsClickable(): Boolean {
        return false
    }

    /**
     * Called before every new list and on cancel. It is a no-op when the manager has no crop pile
     * layer.
     */
    override fun clear() {
        getCropPilesLayer()?.clearData()
    }
}
